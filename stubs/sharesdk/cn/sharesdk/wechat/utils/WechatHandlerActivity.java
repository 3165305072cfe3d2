/*
 * Stand-in for ShareSDK's WeChat entry activity, which no package registry here serves. It does
 * not talk to WeChat: when started, it reads from its intent which request came in and hands it to
 * onGetMessageFromWXReq or onShowMessageFromWXReq, which the app overrides.
 *
 * Intent extras read here: EXTRA_REQUEST, either REQUEST_GET_MESSAGE or REQUEST_SHOW_MESSAGE, and
 * for a show-message request EXTRA_EXT_INFO, which makes its media object a WXAppExtendObject
 * (without it the message carries no media object).
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
	public static final String EXTRA_REQUEST = "wechat_request";
	public static final String EXTRA_EXT_INFO = "wechat_ext_info";
	public static final String REQUEST_GET_MESSAGE = "get_message";
	public static final String REQUEST_SHOW_MESSAGE = "show_message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String request = getIntent().getStringExtra(EXTRA_REQUEST);
		WXMediaMessage msg = new WXMediaMessage();
		String extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
		if (extInfo != null) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = extInfo;
			msg.mediaObject = obj;
		}
		if (REQUEST_GET_MESSAGE.equals(request)) {
			onGetMessageFromWXReq(msg);
		} else if (REQUEST_SHOW_MESSAGE.equals(request)) {
			onShowMessageFromWXReq(msg);
		}
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
