package com.elvario.havoc.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

/**
 * Schedules the repeating sync broadcast that DailyNotifyReceiver handles, unless the server has
 * closed syncing.
 */
public class JungleRunnerService extends Service{
	private AlarmManager alarm;
    private PendingIntent pendingIntent; 
    private static long repeatTime = AlarmManager.INTERVAL_HALF_HOUR;
    
    private static JungleRunnerService service = null;
    
    /**
     * The running service, set in onCreate and cleared in onDestroy; null while it is not running.
     */
    public static JungleRunnerService getInstance() {
        return service;
    }
    
    private String getJungleRunnerSysncClose() {
		SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("JungleRunnerSysnc", MODE_PRIVATE); 
		mSharedPreferences.edit();
		return mSharedPreferences.getString("JungleRunnerSysncClose", "0");
    }
 
    @Override
    public IBinder onBind(Intent arg0) { 
        return null; 
    } 
 
    @Override 
    public void onCreate() { 
        super.onCreate();
        service = this;
        
        // Waits 20 seconds after creation, and reads the close flag at that moment rather than at
        // creation.
        new Handler().postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		if("0".equals(getJungleRunnerSysncClose()))
        		    initEveryClock();
        	}
        }, 20000); //任务初次启动
        
    } 
 
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
        service = null;
    }
    
    private void initEveryClock() {
    	Intent i = new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK"); 
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE); 
        // Request code 1 and flags 0. The alarm fires now, then every half hour.
        // DailyNotifyReceiver's own interval check decides whether a firing contacts the server.
        pendingIntent = PendingIntent.getBroadcast(this, 1, i, 0);  
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatTime, pendingIntent);    	
    }
}
