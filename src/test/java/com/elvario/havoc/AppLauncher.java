package com.elvario.havoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.elvario.havoc.common.HavocAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * Starts the app under Robolectric, its host here, and prints what a user would see. Not a test:
 * it asserts nothing, and the test suite leaves it out. Run: mvn -q test -Dtest=AppLauncher
 * (with stubs/push-server/PushServer.java running).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

	@Test
	public void launch() throws Exception {
		// the sync's AsyncTask runs in line, so that idling the main looper finishes it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		System.out.println("launching HavocAppActivity");
		Robolectric.buildActivity(HavocAppActivity.class).setup();
		startRequestedServices();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
			String action = shadowOf(alarm.operation).getSavedIntent().getAction();
			System.out.println("alarm " + action + " set for " + new Date(alarm.getTriggerAtMs())
					+ (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() / 60000 + " min" : "")
					+ "; firing it now");
			alarm.operation.send();
			mainLooper.idle();
		}
		startRequestedServices();

		System.out.println("notifications:");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("  id " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		}
		System.out.println("stored sync preferences:");
		new TreeMap<>(app.getSharedPreferences("JungleRunnerSysnc", 0).getAll())
				.forEach((key, value) -> System.out.println("  " + key + " = " + value));
	}

	/** Creates and starts each service that the app asked for, then lets their start delays pass. */
	private void startRequestedServices() throws ClassNotFoundException {
		Intent request;
		while ((request = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(request.getComponent().getClassName())
					.asSubclass(Service.class);
			System.out.println("starting " + service.getSimpleName());
			Robolectric.buildService(service, request).create().startCommand(0, 1);
		}
		mainLooper.idleFor(Duration.ofSeconds(20));
	}
}
