/*
 * Starts JungleRunnerService, which polls the server, and LoaclPushService, which sets the local
 * alarms, whenever a broadcast reaches this receiver. Utils gets the context before its
 * running-service checks.
 */
package com.elvario.havoc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvario.havoc.net.Utils;

public class StartServiceReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Utils.init(context);
        // Each service is started only when it is not already running.
        if (!Utils.isServiceExists("com.elvario.havoc.service.JungleRunnerService")) {
            context.startService(new Intent(context, JungleRunnerService.class));
        }
        if (!Utils.isServiceExists("com.elvario.havoc.service.LoaclPushService")) {
            context.startService(new Intent(context, LoaclPushService.class));
        }
	}
}
