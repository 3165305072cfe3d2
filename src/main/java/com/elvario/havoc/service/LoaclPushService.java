/*
 * Sets a one-shot "ELVARIO_DAYLY_SYNC_STATUS_CLOCK_LOCAL" alarm for the next 12:00 or 20:00,
 * whichever comes first. onCreate and onStartCommand each call initEveryClock five seconds later.
 * LoaclDailyNotifyReceiver starts this service again after each alarm, and onStartCommand then
 * schedules the following one.
 */
package com.elvario.havoc.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoaclPushService extends Service{
	
	/**
	 * The leading space joins the time to the date string. LoaclDailyNotifyReceiver reads
	 * characters 1–2 as the hour.
	 */
	public static final String timeFst = " 12:00:00";
	public static final String timeSec = " 20:00:00";
   
    private static LoaclPushService service = null;
    
    /**
     * The running service, set in onCreate and cleared in onDestroy; null while it is not running.
     */
    public static LoaclPushService getInstance() {
        return service;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static long getNextAlarmTime() {
		long nextTime = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat();
			
			long now = System.currentTimeMillis();
			
			df.applyPattern("yyyy-MM-dd");
			String timeStr = df.format(new Date(now));
			
			String strFst = timeStr + timeFst;
			String strSec = timeStr + timeSec;
			
			df.applyPattern("yyyy-MM-dd HH:mm:ss");
			Date dateFst = df.parse(strFst); 
			Date dateSec = df.parse(strSec); 
			
			if (now < dateFst.getTime()) {
				nextTime = dateFst.getTime();
			} else if(now < dateSec.getTime()) {
				nextTime = dateSec.getTime();
			}else {
				nextTime = dateFst.getTime() + AlarmManager.INTERVAL_DAY; 
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			return nextTime;
		}
	}
    
    private void initEveryClock() {
    	AlarmManager alarm;
        PendingIntent pendingIntent; 
        Intent intent = new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK_LOCAL"); 
        // Same action, request code 1 and flags 0 each time, so each call to set replaces the
        // previous alarm.
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE); 
        alarm.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(), pendingIntent);    	
    }
 
    @Override
    public IBinder onBind(Intent arg0) { 
        return null; 
    } 
 
    @Override 
    public void onCreate() { 
        super.onCreate();
        service = this;
        
        new Handler().postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		initEveryClock();
        	}
        }, 5000); //任务初次启动    
    } 
 
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
        service = null;
    }
    
    /**
     * On the first start, both onCreate and onStartCommand post initEveryClock. The second call
     * replaces the first alarm with the same time.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
    	new Handler().postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		initEveryClock();
        	}
        }, 5000);
    
        return START_STICKY_COMPATIBILITY;
    }
    
}
