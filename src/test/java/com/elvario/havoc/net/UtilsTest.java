/*
 * Tests two Utils helpers after setUp has given Utils the application. goNextActivity must start
 * the given class in a new task, passing the bundle's extras or none for null. isNetworkAvailable
 * must follow the connectivity state that Robolectric reports.
 */
package com.elvario.havoc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.elvario.havoc.common.HavocAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// This runs before every test because the static helpers below take no context.
		Utils.init(app);
	}

	@Test
	public void goNextActivityStartsActivityInNewTaskWithOrWithoutBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("jungleRunnerTaskId", "101");
		Utils.goNextActivity(HavocAppActivity.class, bundle);
		Intent withBundle = shadowOf(app).getNextStartedActivity();
		assertEquals(HavocAppActivity.class.getName(), withBundle.getComponent().getClassName());
		assertEquals("101", withBundle.getStringExtra("jungleRunnerTaskId"));
		// FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that isn't
		// an activity.
		assertTrue((withBundle.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Utils.goNextActivity(HavocAppActivity.class, null);
		Intent without = shadowOf(app).getNextStartedActivity();
		assertEquals(HavocAppActivity.class.getName(), without.getComponent().getClassName());
		assertNull(without.getExtras());
	}

	@Test
	public void networkIsAvailableOnlyWithConnectedNetwork() {
		// Robolectric's default connectivity reports a connected network, so the check starts out
		// true.
		assertTrue(Utils.isNetworkAvailable());
		// Marking the mobile network as disconnected must make the same check false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isNetworkAvailable());
	}
}
