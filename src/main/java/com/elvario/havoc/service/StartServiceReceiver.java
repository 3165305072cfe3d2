package com.elvario.havoc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvario.havoc.net.Utils;

public class StartServiceReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Utils.init(context);
        // Both checks pass the received broadcast intent itself to startService. Each check runs
        // only when that service is not already running.
        if (!Utils.isServiceExists("com.elvario.havoc.service.JungleRunnerService")) {
            context.startService(intent);
        }
        if (!Utils.isServiceExists("com.elvario.havoc.service.LoaclPushService")) {
            context.startService(intent);
        }
	}
}
