/*
 * Checks that creating JungleRunnerService makes it the instance getInstance returns. After a
 * 20-second delay on the main looper, the service must set a repeating alarm every 30 minutes
 * (1800000 ms) that broadcasts the sync action, with its first trigger at once. When
 * JungleRunnerSysncClose is "1", no alarm is set.
 */
package com.elvario.havoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JungleRunnerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void setsRepeatingSyncAlarmTwentySecondsAfterCreation() {
		long before = System.currentTimeMillis();
		JungleRunnerService service = Robolectric.buildService(JungleRunnerService.class).create().get();
		assertSame(service, JungleRunnerService.getInstance());
		// No alarm at 19 s and one at 20 s pins the delay to the 20th second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertNull(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(1800000, alarm.getIntervalMs());
		// A trigger time between creation and now means the first sync fires right away rather
		// than 30 minutes later.
		assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
		assertEquals("ELVARIO_DAYLY_SYNC_STATUS_CLOCK", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void setsNoAlarmWhenServerClosedSyncing() {
		app.getSharedPreferences("JungleRunnerSysnc", 0).edit().putString("JungleRunnerSysncClose", "1").commit();
		Robolectric.buildService(JungleRunnerService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
