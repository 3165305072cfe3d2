/*
 * Static helpers that use a context stored by init, so init must run before any of them. They
 * start an activity with optional extras, check for any connected network, and check whether a
 * service class is running.
 */
package com.elvario.havoc.net;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class Utils {
	private static Context mContext = null;

	public static void goNextActivity(Class<?> classes, Bundle bundle) {
		Intent next_intent = new Intent(mContext, classes);
		if (bundle != null) {
			next_intent.putExtras(bundle);
		}
		next_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 从非Activity的Context启动时需要
		mContext.startActivity(next_intent);
	}

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * 判断当前网络是否可用.
	 * 
	 * @return 是否可用
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network in CONNECTED state; a null array or no connected entry
		// gives false.
		NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();
		if (networkinfo != null) {
			for (int i = 0; i < networkinfo.length; i++) {
				if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	* 判断某个服务是否正在运行的方法
	*
	* @param serviceName
	*            服务的完整类名
	* @return true代表正在运行，false代表服务没有正在运行
	*/
	public static boolean isServiceExists(String serviceName) {
		boolean isExists = false;
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many running services as the system will list. The loop
		// keeps scanning after a match, so the result is true if any entry matches.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (serviceName.equals(runningService.get(i).service.getClassName())) {
				isExists = true;
			}
		}
		return isExists;
	}
}
