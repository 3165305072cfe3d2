/*
 * Drives WXEntryActivity with the request extras that WechatHandlerActivity reads, and checks what
 * the user gets. A get-message request must start HavocAppActivity. A show-message request must
 * toast the message's extend info, and a message of any other kind must toast nothing.
 */
package com.elvario.havoc.common.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvario.havoc.common.HavocAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Puts the request kind and the extend info in the intent and runs the activity through full
	 * setup, so that creating it handles the request.
	 */
	private WXEntryActivity open(String request, String extInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_REQUEST, request)
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, extInfo);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void getMessageRequestOpensLaunchActivity() {
		WXEntryActivity activity = open(WechatHandlerActivity.REQUEST_GET_MESSAGE, null);
		assertEquals(HavocAppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showMessageToastsOnlyAppExtendInfo() {
		WXEntryActivity activity = open(WechatHandlerActivity.REQUEST_SHOW_MESSAGE, "arena=7");
		assertEquals("arena=7", ShadowToast.getTextOfLatestToast());

		// The reset drops the toast left by the launch request, so the null check below sees only
		// what the text-object message produced.
		ShadowToast.reset();
		WXMediaMessage other = new WXMediaMessage();
		other.mediaObject = "a text object";
		activity.onShowMessageFromWXReq(other);
		assertNull(ShadowToast.getLatestToast());
	}
}
