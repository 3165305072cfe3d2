/*
 * Tests LoaclPushService and its local alarm. Creating the service must set, after 5 seconds, a
 * one-shot alarm for the next notice hour. getNextAlarmTime must pick noon or 20:00, today or
 * tomorrow. The local broadcast must post notification 1111, with a flag that depends on the hour,
 * and start the service. The tests move the clock by changing the default time zone, and
 * restoreZone puts it back after each test.
 */
package com.elvario.havoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the default time zone so that the local clock reads the given hour now. */
	private static void setHour(int hour) {
		// The offset makes the local hour read the one asked for. For example, at UTC 10 and hour
		// 15 the zone is +5 h. Minutes stay as in UTC, since the offset is whole hours.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
	}

	/** Today's (or tomorrow's) given hour, on the hour, in the default time zone. */
	private static long atHour(int hour, int daysAhead) {
		Calendar c = Calendar.getInstance();
		// The day is moved before the hour is set, so daysAhead 1 gives tomorrow even across a
		// month's end.
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void serviceSetsOneShotLocalAlarmForNextNoticeHour() {
		setHour(15);
		LoaclPushService service = Robolectric.buildService(LoaclPushService.class).create().get();
		assertSame(service, LoaclPushService.getInstance());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No alarm right after creation; it only appears after the 5-second wait.
		assertNull(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// At 15:00 the next notice hour is 20:00 today. An interval of 0 means the alarm fires
		// once.
		assertEquals(atHour(20, 0), alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());
		assertEquals("ELVARIO_DAYLY_SYNC_STATUS_CLOCK_LOCAL", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void nextAlarmIsTodaysNoonBeforeItAndTomorrowsNoonAfterTwenty() {
		setHour(9);
		// At 9:00 it is noon today. At 21:00, past 20:00, it is noon tomorrow.
		assertEquals(atHour(12, 0), LoaclPushService.getNextAlarmTime());
		setHour(21);
		assertEquals(atHour(12, 1), LoaclPushService.getNextAlarmTime());
	}

	/** Fires the local alarm with the clock at the given hour and gives back the notice posted. */
	private Notification fireLocalAlarmAt(int hour) {
		setHour(hour);
		app.sendBroadcast(new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK_LOCAL"));
		shadowOf(Looper.getMainLooper()).idle();
		// All local notices use id 1111, so each new one replaces the one before.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
	}

	private static String flagOf(Notification notice) {
		return shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("jungleRunnerFlag");
	}

	@Test
	public void localAlarmPostsNoticeWithFlagOfTheHourThenStartsLocalPushService() {
		Notification evening = fireLocalAlarmAt(20);
		// The 20:00 notice must carry flag 1002002, and the receiver must then start
		// LoaclPushService.
		assertEquals("1002002", flagOf(evening));
		assertEquals(LoaclPushService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the 12 o'clock notice, while the former one still shows, carries its own flag
		assertEquals("1002001", flagOf(fireLocalAlarmAt(12)));
	}
}
