package com.elvario.havoc.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvario.havoc.net.Utils;
import com.elvario.havoc.service.JungleRunnerService;
import com.elvario.havoc.service.LoaclPushService;

/**
 * The game's launcher activity, only as far as the push part needs it. The game itself is not
 * part of this project.
 */
public class HavocAppActivity extends Activity {

	/**
	 * The player's arena, sent with each server sync. Empty until the game sets it.
	 */
	public static String arena = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.init(getApplicationContext());
		// 启动推送服务
		startService(new Intent(this, JungleRunnerService.class));
		startService(new Intent(this, LoaclPushService.class));
	}
}
