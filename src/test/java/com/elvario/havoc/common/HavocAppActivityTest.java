/*
 * Checks that launching the activity asks for both push services, JungleRunnerService first and
 * then LoaclPushService. Robolectric queues these start requests instead of running them, so each
 * getNextStartedService call takes the next one in order.
 */
package com.elvario.havoc.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elvario.havoc.service.JungleRunnerService;
import com.elvario.havoc.service.LoaclPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HavocAppActivityTest {

	@Test
	public void launchStartsBothPushServices() {
		Robolectric.buildActivity(HavocAppActivity.class).setup();

		Application app = RuntimeEnvironment.getApplication();
		assertEquals(JungleRunnerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(LoaclPushService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
