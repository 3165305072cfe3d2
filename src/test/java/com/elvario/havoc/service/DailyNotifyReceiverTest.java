/*
 * Tests the sync run by the ELVARIO_DAYLY_SYNC_STATUS_CLOCK broadcast. The sync posts device
 * fields to the push server and notifies tasks whose time has come. It keeps the other tasks and
 * the server's interval in the JungleRunnerSysnc preferences. setUp runs AsyncTask work in line
 * and starts a fresh TestPushServer, so fireSyncAlarm finishes the whole sync, request included,
 * in one idle of the main looper. storeTasks seeds the preferences the way an earlier sync would.
 * This covers replaying stored tasks when the server refuses or fails, and when the interval
 * hasn't passed.
 */
package com.elvario.havoc.service;

import static com.elvario.havoc.TestPushServer.answer;
import static com.elvario.havoc.TestPushServer.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elvario.havoc.TestPushServer;
import com.elvario.havoc.common.HavocAppActivity;
import com.elvario.havoc.net.PushResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyNotifyReceiverTest {
	/**
	 * This time, in yyyyMMddHHmmss, is far ahead, so such a task is never due and stays stored. In
	 * these tests a task with time "0" is posted at once.
	 */
	private static final String LATER = "20991231235959";

	private Application app;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;
	private TestPushServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("JungleRunnerSysnc", 0);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// the sync's AsyncTask runs its request in line, so that one idle of the main looper ends it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new TestPushServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The broadcast alone only queues the receiver; the idle runs it, and with the in-line
	 * executor the request and its handling too.
	 */
	private void fireSyncAlarm() {
		app.sendBroadcast(new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores tasks as a former sync left them; a fresh stamp keeps the interval from passing. */
	private void storeTasks(boolean fresh, String... tasks) {
		// Key "1" plus a result-"0" answer with nexttime 14400. Without fresh, no last-time stamp
		// is stored, so the interval counts as passed and a request goes out.
		SharedPreferences.Editor editor = prefs.edit().putString("JungleRunnerSysncKey", "1")
				.putString("JungleRunnerSysncData", answer("0", "14400", tasks));
		if (fresh) {
			// This is the stamp format the sync stores. A stamp of now means the interval hasn't
			// passed yet.
			editor.putString("JungleRunnerSysncLastTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		}
		editor.commit();
	}

	private String storedData() {
		return prefs.getString("JungleRunnerSysncData", null);
	}

	@Test
	public void syncPostsDeviceFieldsThenPostsDueTaskAndStoresLaterOne() {
		server.answer = answer("0", "3600", task("101", "0"), task("102", LATER));
		fireSyncAlarm();

		// Each device field must be sent and not empty. The field name is the assert's message, so
		// a failure says which field.
		for (String field : new String[] {"imei", "phone", "imsi", "time", "ua", "ossdk", "osver", "appver"}) {
			assertFalse(field, server.form.get(field).isEmpty());
		}
		assertEquals("1002", server.form.get("pid"));
		assertEquals("yxjd", server.form.get("chn"));
		assertEquals("yxjd", server.form.get("tkdata"));
		// The arena field is sent empty because nothing has set HavocAppActivity.arena.
		assertEquals("", server.form.get("arena"));

		// The notification id is the task's tid. Task 101, due now, is posted and dropped from the
		// store, while 102 is only stored. JungleRunnerSysncTime takes the answer's nexttime,
		// 3600.
		Notification posted = notifications.getNotification(101);
		assertEquals("Task 101", posted.extras.getString(Notification.EXTRA_TITLE));
		assertNull(notifications.getNotification(102));
		assertEquals(1, notifications.size());
		assertEquals("1", prefs.getString("JungleRunnerSysncKey", null));
		assertTrue(storedData().contains("\"tid\":\"102\""));
		assertFalse(storedData().contains("\"tid\":\"101\""));
		assertEquals("3600", prefs.getString("JungleRunnerSysncTime", null));
		assertNotNull(prefs.getString("JungleRunnerSysncLastTime", null));
	}

	@Test
	public void nexttimeZeroClosesSyncing() {
		// A nexttime of "0" sets JungleRunnerSysncClose to "1" and posts nothing, even for a due
		// task.
		server.answer = answer("0", "0", task("101", "0"));
		fireSyncAlarm();

		assertEquals("1", prefs.getString("JungleRunnerSysncClose", null));
		assertEquals(0, notifications.size());

		// once closed, the alarm does nothing at all
		server.form.clear();
		// Once closed, a second alarm sends no request, so the captured form stays empty.
		fireSyncAlarm();
		assertTrue(server.form.isEmpty());
	}

	@Test
	public void otherResultOrFailedRequestReplaysStoredTasks() {
		// Result "1" is refused, so the stored task 201 is posted, the answer's task 101 is
		// ignored and the key drops to "0".
		storeTasks(false, task("201", "0"));
		server.answer = answer("1", "3600", task("101", "0"));
		fireSyncAlarm();
		assertNotNull(notifications.getNotification(201));
		assertNull(notifications.getNotification(101));
		assertEquals("0", prefs.getString("JungleRunnerSysncKey", null));

		// After a clear, JungleRunnerSysncTime is unset. The "14400" default in the check below
		// then passes only if the failed 500 request stored no other interval, while stored task
		// 202 is still replayed.
		prefs.edit().clear().commit();
		storeTasks(false, task("202", "0"));
		server.status = 500;
		fireSyncAlarm();
		assertNotNull(notifications.getNotification(202));
		assertEquals("14400", prefs.getString("JungleRunnerSysncTime", "14400"));
	}

	@Test
	public void newTasksAreAppendedToStoredOnes() {
		// The answer's tasks are added after the stored 201. Due task 102 is posted and left out
		// of the store, and the stored nexttime becomes the answer's 3600.
		storeTasks(false, task("201", LATER));
		server.answer = answer("0", "3600", task("101", LATER), task("102", "0"));
		fireSyncAlarm();

		assertNotNull(notifications.getNotification(102));
		assertTrue(storedData().contains("\"tid\":\"201\""));
		assertTrue(storedData().contains("\"tid\":\"101\""));
		assertFalse(storedData().contains("\"tid\":\"102\""));
		assertTrue(storedData().contains("\"nexttime\":\"3600\""));
	}

	@Test
	public void beforeTheIntervalStoredDueTasksArePostedAndTheRestKept() throws Exception {
		// a title with a quote and a backslash is stored as it came
		storeTasks(true, task("201", "20100101000000"), task("202", LATER).replace("Task 202", "Task \\\"202\\\\"),
				task("203", "0"));
		fireSyncAlarm();

		// A fresh stamp means no request. 201, whose time has passed, and 203, with time "0", are
		// both due, so only 202 stays.
		assertTrue(server.form.isEmpty());
		assertNotNull(notifications.getNotification(201));
		assertNotNull(notifications.getNotification(203));
		assertNull(notifications.getNotification(202));
		assertEquals("1", prefs.getString("JungleRunnerSysncKey", null));
		assertTrue(storedData().contains("\"tid\":\"202\""));
		assertFalse(storedData().contains("\"tid\":\"201\""));
		assertFalse(storedData().contains("\"tid\":\"203\""));
		PushResult kept = new PushResult();
		kept.fromJSONString(storedData());
		assertEquals("Task \"202\\", kept.getList().get(0).getTitle());

		// nothing left: the store is cleared
		storeTasks(true, task("204", "0"));
		fireSyncAlarm();
		assertNotNull(notifications.getNotification(204));
		assertEquals("0", prefs.getString("JungleRunnerSysncKey", null));
		assertEquals("0", storedData());
	}

	@Test
	public void tappingTaskNotificationOpensAppWithTypeAndTaskId() throws Exception {
		storeTasks(true, task("205", "0"));
		fireSyncAlarm();

		// Sending the notification's intent must open HavocAppActivity with the task's type "7" as
		// jungleRunnerFlag and its tid as jungleRunnerTaskId.
		notifications.getNotification(205).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HavocAppActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("7", opened.getStringExtra("jungleRunnerFlag"));
		assertEquals("205", opened.getStringExtra("jungleRunnerTaskId"));
	}
}
