/*
 * Chooses one of two flags by the hour the alarm fires, and posts a fixed-text notification that
 * opens HavocAppActivity with that flag. The build path depends on the SDK level. Nothing here
 * comes from a server or from stored preferences.
 */
package com.elvario.havoc.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.elvario.havoc.common.HavocAppActivity;
import com.elvario.havoc.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles the local alarm. It posts a fixed notification, then starts LoaclPushService, which sets
 * the next alarm.
 */
public class LoaclDailyNotifyReceiver extends BroadcastReceiver{
	
	private Context ctext;
	private Notification.Builder nBuilder;
	@SuppressWarnings("rawtypes")
	protected AsyncTask loadingTask;
	
	/**
	 * Static, so it keeps the last chosen value across broadcasts. If the hour matches neither
	 * slot, the previous value stays.
	 */
	private static String sFlag = "1002001";
	
    private String sAlertTitle = "上古神器降临世界，免费领取过时不候";
    private String sAlertCon = "上古神器降临世界，免费领取过时不候";
	
	@SuppressLint("SimpleDateFormat")
	public static void getLocalFlag() {
		SimpleDateFormat df = new SimpleDateFormat();
		
		df.applyPattern("HH");
		String timeStr = df.format(new Date());
		
		// skip the leading space to get the two-digit hour
		if(LoaclPushService.timeFst.substring(1, 3).equals(timeStr)) {
			sFlag = "1002001";
		}else if(LoaclPushService.timeSec.substring(1, 3).equals(timeStr)) {
			sFlag = "1002002";
		}
	}
	
	@SuppressLint("NewApi")
	private void setBuilder(int iconid) {
			nBuilder = new Notification.Builder(ctext);
			
		    Intent intent = new Intent(ctext,HavocAppActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("jungleRunnerFlag", sFlag);
		    bundle.putString("jungleRunnerTaskId", sFlag);
		    intent.putExtras(bundle);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    // The fixed 1111 serves as both request code and notification id, so each local
		    // notification replaces the previous one, and its intent takes the new flag.
		    PendingIntent pi = PendingIntent.getActivity(ctext, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    nBuilder.setContentIntent(pi); // 该通知要启动的Activity  
		    nBuilder.setSmallIcon(iconid); // 设置顶部状态栏的小图标  
		    nBuilder.setTicker(sAlertTitle); // 在顶部状态栏中的提示信息  
		    nBuilder.setWhen(System.currentTimeMillis());  
		    nBuilder.setPriority(Notification.PRIORITY_MAX); 
		    nBuilder.setDefaults(Notification.DEFAULT_ALL); // 设置铃声与震动方式  
		    nBuilder.setContentTitle(sAlertTitle); // 设置通知中心的标题  
		    nBuilder.setPriority(Notification.PRIORITY_HIGH);  
		    nBuilder.setAutoCancel(true);  
		    nBuilder.setLights(Color.GREEN, 300, 1000);    // 设置接收到通知时的闪灯的呈现的颜色和间隔时间 
		}
	
	@SuppressWarnings("deprecation")
	private void setNotification() {
		NotificationManager nm=(NotificationManager)ctext.getSystemService(ctext.NOTIFICATION_SERVICE);
	    Notification n=new Notification(R.drawable.icon,sAlertCon,System.currentTimeMillis());
	    n.defaults |= Notification.DEFAULT_SOUND;
	    n.defaults |= Notification.DEFAULT_VIBRATE;
	    n.ledARGB = Color.GREEN;   
	    n.ledOnMS = 300;   
	    n.ledOffMS = 1000;   
	    n.flags |= Notification.FLAG_SHOW_LIGHTS;
	    n.flags |= Notification.FLAG_AUTO_CANCEL;

	    PowerManager pm=(PowerManager)ctext.getSystemService(ctext.POWER_SERVICE);
	    PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake");
	    // The lock releases itself after ten seconds.
	    wl.acquire(10 * 1000);
	    
	    Intent intent = new Intent(ctext,HavocAppActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("jungleRunnerFlag", sFlag);
	    bundle.putString("jungleRunnerTaskId", sFlag);
	    intent.putExtras(bundle);
	    PendingIntent pi = PendingIntent.getActivity(ctext, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    n.setLatestEventInfo(ctext,sAlertTitle,sAlertCon,pi);   
	    
	    nm.notify(1111, n);
	}
	
	@SuppressLint("NewApi")
	public void big_notification() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setNotification();
		}else {
			setBuilder(R.drawable.icon);
			Notification n = new Notification.BigTextStyle(nBuilder).bigText(sAlertCon).build();
			NotificationManager nManger =(NotificationManager)ctext.getSystemService(ctext.NOTIFICATION_SERVICE);
			nManger.notify(1111, n);
		}
   }

	/**
	 * An exception while posting skips startService, so this run sets no next alarm.
	 */
	public void onReceive(Context context, Intent intent) {
		ctext = context;
    	try {
    		Log.i("DailyNotifyReceiver onReceive Start==: ", "aaaaaaaaaaaaaa");
    		getLocalFlag();
	        big_notification();
	        
	        context.startService(new Intent(context, LoaclPushService.class));
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
