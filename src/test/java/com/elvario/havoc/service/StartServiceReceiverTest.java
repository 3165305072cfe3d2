/*
 * Checks that the boot-completed broadcast starts JungleRunnerService and then LoaclPushService,
 * skipping any service that the ActivityManager lists as running.
 */
package com.elvario.havoc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartServiceReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String nextStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Gives null once the start queue is empty, so a null check proves no further start was
		// asked for.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void bootStartsEachServiceThatIsNotRunning() {
		boot();
		assertEquals(JungleRunnerService.class.getName(), nextStartedService());
		assertEquals(LoaclPushService.class.getName(), nextStartedService());

		// With JungleRunnerService listed as running, the second boot must start only
		// LoaclPushService.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, JungleRunnerService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		boot();
		assertEquals(LoaclPushService.class.getName(), nextStartedService());
		assertNull(nextStartedService());
	}
}
