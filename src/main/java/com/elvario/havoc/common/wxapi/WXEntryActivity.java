/*
 * Receives requests that the ShareSDK wechat handler base class passes in. A get-message request
 * brings this app's own launch screen to the front. A show-message request pops up a short toast
 * with the extended info, but only when the message carries an app-extend object.
 */
package com.elvario.havoc.common.wxapi;

import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// 启动应用的主界面
		PackageManager pckMan = getPackageManager();

		startActivity(pckMan.getLaunchIntentForPackage(getPackageName()));
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// 显示微信传来的扩展信息
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
	}
}
