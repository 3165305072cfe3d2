/*
 * On each "ELVARIO_DAYLY_SYNC_STATUS_CLOCK" broadcast, unless the stored close flag is "1", this
 * either polls a server for push tasks or replays the pending tasks stored by an earlier run.
 * onReceive loads the preferences and the stored key and data into fields, and checkTime decides
 * whether the stored interval has passed. If it has, cmccSyncAppStatus builds the request bundle
 * and dohttp runs it on an AsyncTask. The reply either closes syncing or sets the next interval,
 * and any new tasks go to setTaskCon. setTaskCon posts the tasks that are due as notifications and
 * writes the rest back. getSharedDataBase must run before any preference accessor, since they all
 * use the fields it sets.
 */
package com.elvario.havoc.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.elvario.havoc.common.HavocAppActivity;
import com.elvario.havoc.common.R;
import com.elvario.havoc.net.HandyCateDao;
import com.elvario.havoc.net.NetService;
import com.elvario.havoc.net.NetworkException;
import com.elvario.havoc.net.PushResult;
import com.elvario.havoc.net.TaskResult;
import com.elvario.havoc.net.TryCatchWrapRunner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyNotifyReceiver extends BroadcastReceiver {
	
	private SharedPreferences mSharedPreferences; 

	private SharedPreferences.Editor mEditor; 
	
	private Context ctext;
	
	/**
	 * "0" means no pending tasks are stored; setSync writes "1" while tasks remain and "0" once
	 * none do.
	 */
	private String sKey = "0";
	/**
	 * JSON of the stored pending tasks, read in onReceive and used as the base list in addTaskCon.
	 */
	private String sData = "0";
	
	/**
	 * hd and bundle are set by cmccSyncAppStatus before dohttp reads them on the background
	 * thread.
	 */
	private HandyCateDao hd;
	
	private Bundle bundle;
	
	/**
	 * Rebuilt by setBuilder for each notification and used right after in big_notification.
	 */
	private Notification.Builder nBuilder;
	
	@SuppressWarnings("rawtypes")
	protected AsyncTask loadingTask;
	
	/**
	 * Replays stored tasks only when an earlier run left some; with key "0" nothing is posted.
	 */
	private void doLoaclTask() {
		if(!"0".equals(sKey))
			setTaskCon(sData);
	}
	
	/**
	 * Fetches the server reply in the background and handles it in onPostExecute on the main
	 * thread. A non-OK result, an exception, or any result code other than "0" leads to the stored
	 * tasks being replayed instead.
	 */
	private void dohttp() {
		loadingTask = new AsyncTask<Object, Object, TaskResult<?>>(){
			@SuppressWarnings("deprecation")
			protected TaskResult<?> doInBackground(Object... params){
				TryCatchWrapRunner<?> runner = new TryCatchWrapRunner<Object>(){
					@Override
					public Object run() throws NetworkException, ParseException {	
						return hd.getServerData(bundle);
					}
				};
				return runner.excute();
			}
			@Override
			protected void onPostExecute(TaskResult<?> result){
				try {
					if(checkTaskError(result)) {
						String sRet = (String)result.getValue();
				    	PushResult pr = new PushResult();
				    	pr.fromJSONString(sRet);
				    	
				    	// A next time of "0" sets the close flag. After that, onReceive does no
				    	// work on any later broadcast, and JungleRunnerService checks the same
				    	// flag before it sets its alarm.
				    	if("0".equals(pr.getNexttime())) {
				    		setSyncClose();
				    	}else {
				    		// Stores the new interval in seconds and stamps the current time,
				    		// which checkTime measures from. This happens whatever the result code
				    		// is.
				    		setNextTime(pr.getNexttime());
				    		// Result "0" carries new tasks. They are used alone if nothing is
				    		// stored, or appended to the stored list otherwise.
				    		if("0".equals(pr.getResult())) {
				    			if("0".equals(sKey)) {
				    				setTaskCon(sRet);
				    			}else {
				    				setTaskCon(addTaskCon(sRet));
				    			}
				    		}else if("1".equals(pr.getResult())) {
				    			doLoaclTask();
				    		}else {
				    			doLoaclTask();
				    		}				    		
				    	}
					}else
						doLoaclTask();
				} catch (Exception e) {
					e.printStackTrace();
					doLoaclTask();
				}
			}
		};
		loadingTask.execute(new Object());
	}
	
	private String getNowDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date());
	}
	
	/**
	 * This fixed-width format is also used for the last-sync stamp parsed in checkTime and for
	 * task times compared in setTaskCon.
	 */
	private String getNowTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date());
	}
	
	private String getNowTimeToServer() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}

	private void getSharedDataBase() {
		// JungleRunnerService reads the close flag from this same file and key, so the names must
		// stay in step.
		mSharedPreferences = ctext.getSharedPreferences("JungleRunnerSysnc", Context.MODE_PRIVATE); 
		mEditor = mSharedPreferences.edit();	
	}
	
	/**
	 * Creates a WebView only to read its default user agent string.
	 */
	private String getUa() {
		WebView webView = new WebView(ctext);
        WebSettings webSettings = webView.getSettings();
        return webSettings.getUserAgentString();
	}
	
	/**
	 * Returns "-1" when the version name is empty or null, or when the package lookup throws.
	 */
	private String getAppVer() {
		String AppVer = "-1";
		PackageManager manager;  
        PackageInfo info = null;  
         try {
        	 manager = ctext.getPackageManager(); 
        	 info = manager.getPackageInfo(ctext.getPackageName(), 0);  
        	 AppVer = info.versionName;  
		     if("".equals(AppVer) || AppVer == null) {
		    	 AppVer = "-1";
		     }
         } catch (Exception e) {  
        	 e.printStackTrace(); 
         } 
		return AppVer;
	}
	
	private String getSyncLastTime() {
		// With this default stamp far in the past, checkTime is true on the first run. The default
		// interval of "14400" seconds is four hours.
		return mSharedPreferences.getString("JungleRunnerSysncLastTime", "20100101010101");
	}
	
	private String getSyncTime() {
		return mSharedPreferences.getString("JungleRunnerSysncTime", "14400");
	}
	
	private String getSyncKey() {
		return mSharedPreferences.getString("JungleRunnerSysncKey", "0");
	}
	
	private String getSyncData() {
		return mSharedPreferences.getString("JungleRunnerSysncData", "0");
	}
	
	private String getSyncClose() {
		return mSharedPreferences.getString("JungleRunnerSysncClose", "0");
	}
	
	/**
	 * Key and data are written together, so they always change as a pair.
	 */
	private void setSync(String sKey, String sData) {
		mEditor.putString("JungleRunnerSysncKey", sKey);
		mEditor.putString("JungleRunnerSysncData", sData);
		mEditor.commit();
	}
	
	private void setNextTime(String Time) {
		mEditor.putString("JungleRunnerSysncTime", Time);
		mEditor.putString("JungleRunnerSysncLastTime", getNowTime());
		mEditor.commit();
	}
	
	private void setSyncClose() {
		mEditor.putString("JungleRunnerSysncClose", "1");
		mEditor.commit();
	}
	
	@SuppressWarnings("deprecation")
	private void setNotification(PushResult.PushData pData) {
		NotificationManager nm=(NotificationManager)ctext.getSystemService(ctext.NOTIFICATION_SERVICE);
	    Notification n=new Notification(R.drawable.icon,pData.getLContent(),System.currentTimeMillis());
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
	    
	    String title = pData.getTitle();
	    String con = pData.getContent();
	    
	    Intent intent = new Intent(ctext,HavocAppActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("jungleRunnerFlag", pData.getType());
	    bundle.putString("jungleRunnerTaskId", pData.getTid());
	    intent.putExtras(bundle);
	    PendingIntent pi = PendingIntent.getActivity(ctext, Integer.parseInt(pData.getTid()), intent, 0);
	    n.setLatestEventInfo(ctext,title,con,pi);   
	    
	    nm.notify(Integer.parseInt(pData.getTid()), n);
	}
		
	@SuppressLint("NewApi")
	private void setBuilder(int iconid,PushResult.PushData pData) {
			nBuilder = new Notification.Builder(ctext);
			
		    Intent intent = new Intent(ctext,HavocAppActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("jungleRunnerFlag", pData.getType());
		    bundle.putString("jungleRunnerTaskId", pData.getTid());
		    intent.putExtras(bundle);
		    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    PendingIntent pi = PendingIntent.getActivity(ctext, Integer.parseInt(pData.getTid()), intent, 0);
		    nBuilder.setContentIntent(pi); // 该通知要启动的Activity  
		    nBuilder.setSmallIcon(iconid); // 设置顶部状态栏的小图标  
		    nBuilder.setTicker(pData.getTitle()); // 在顶部状态栏中的提示信息  
		    nBuilder.setWhen(System.currentTimeMillis());  
		    nBuilder.setPriority(Notification.PRIORITY_MAX); 
		    nBuilder.setDefaults(Notification.DEFAULT_ALL); // 设置铃声与震动方式  
		    nBuilder.setContentTitle(pData.getTitle()); // 设置通知中心的标题  
		    nBuilder.setPriority(Notification.PRIORITY_HIGH);  
		    nBuilder.setAutoCancel(true);  
		    nBuilder.setLights(Color.GREEN, 300, 1000);    // 设置接收到通知时的闪灯的呈现的颜色和间隔时间 
		}
	
	@SuppressLint("NewApi")
	public void big_notification(PushResult.PushData pData) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setNotification(pData);
		}else {
			setBuilder(R.drawable.icon,pData);
			Notification n = new Notification.BigTextStyle(nBuilder).bigText(pData.getContent()).build();
			NotificationManager nManger =(NotificationManager)ctext.getSystemService(ctext.NOTIFICATION_SERVICE);
			nManger.notify(Integer.parseInt(pData.getTid()), n);
		}
   }
	
	private void setToast(String con) {
		// Shows the text from index 10 on, so a string shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		Toast.makeText(ctext, con.substring(10), Toast.LENGTH_LONG).show();
	}

	/**
	 * Parses the same JSON twice: prs is scanned, and tasks that get posted are removed from the
	 * copy prsR. A task is due if its time is "0" or a stamp not later than now. Posting waits one
	 * second after each task.
	 */
	private void setTaskCon(String con) {
		try{
			PushResult prs = new PushResult();
	    	PushResult prsR = new PushResult();
			prs.fromJSONString(con);
			prsR.fromJSONString(con);
			
			int iPos = 0;
			for(int i=0;i<prs.getList().size();i++) {
				PushResult.PushData pd = prs.getList().get(i);
				if("0".equals(pd.getTime())) {						//如果是马上执行task
					big_notification(pd);
					Thread.sleep(1000);
					// Each earlier removal shifts the copy's indexes down by one. For example,
					// with [A,B,C] and A and C due, A removes index 0 (iPos becomes 1), then C
					// removes 2-1=1, leaving [B].
					prsR.delList(i - iPos);
					iPos ++;
				}else {
					// Both sides are yyyyMMddHHmmss strings of equal width, so string order
					// matches time order.
					if(pd.getTime().compareTo(getNowTime()) <= 0) {	//如果到时间开始执行task
						big_notification(pd);
						Thread.sleep(1000);
						prsR.delList(i - iPos);
						iPos ++;
					}
				}
			}	
			// If no task remains, the key is reset to "0". Otherwise the remaining list is stored
			// as JSON under key "1" for later runs.
			if (prsR.getList().size() == 0) {
				setSync("0", "0");
	    	} else {
	    		setSync("1", prsR.toString());
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the new tasks to the stored sData list and takes the new next time. If parsing
	 * fails, it returns whatever old_task holds at that point.
	 */
	public String addTaskCon(String con) {
		PushResult prs = new PushResult();
		PushResult old_task = new PushResult();
		try{ 
		    old_task.fromJSONString(sData);	    
		    prs.fromJSONString(con);	    
		    for(int i=0;i<prs.getList().size();i++)
		    	old_task.addList(prs.getList().get(i));
		    old_task.setNexttime(prs.getNexttime());
		 } catch (Exception e) {
		    e.printStackTrace();
		 }
		return old_task.toString();
	}
	
	/**
	 * True once at least the stored interval has passed since the last stamp. For example, "14400"
	 * needs 14,400,000 ms. If the stamp fails to parse, lastTime stays at now, so the check is false
	 * unless the interval is 0.
	 */
	public boolean checkTime() {
		String sTime = getSyncTime();
		String pTime = getSyncLastTime();
		Date now = new Date();
		Date lastTime = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			lastTime = dateFormat.parse(pTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
				
		if(now.getTime() - lastTime.getTime() >= (Integer.parseInt(sTime) * 1000L)) //是否到时间了
			return true;
		else
			return false;
	}
	
	/**
	 * True only for a non-null result whose code is OK.
	 */
	public boolean checkTaskError(TaskResult<?> result) {
		boolean isSuccess = false;
		if (result != null) {
			switch (result.getRetCode()) {
			    case OK:
				    isSuccess = true;
				    break;
			    default:
				    break;
			}
		}
		return isSuccess;
	}
	
	/**
	 * Each null or empty value is replaced with a zero placeholder. If a telephony call throws,
	 * the later checks are skipped, so an entry set before the exception can stay null or empty.
	 */
	private String[] getMobileInfo() {
			String phoneId = "000000000000000";
			String iMsi = "000000000000000";
			String number = "00000000000";
			String[] mobileInfo={phoneId,iMsi,number};
			try {
				TelephonyManager tm = (TelephonyManager)ctext.getSystemService(Context.TELEPHONY_SERVICE);
				mobileInfo[0] = tm.getDeviceId();
				mobileInfo[1] = tm.getSubscriberId();
				mobileInfo[2] = tm.getLine1Number();
				if("".equals(mobileInfo[0]) || mobileInfo[0] == null) {
		    		mobileInfo[0] = phoneId;
		    	}
				if("".equals(mobileInfo[1]) || mobileInfo[1] == null) {
		    		mobileInfo[1] = iMsi;
		    	}
				if("".equals(mobileInfo[2]) || mobileInfo[2] == null) {
					mobileInfo[2] = number;
		    	}
					
			}catch(Exception e) {
				e.printStackTrace();
			}	
			return mobileInfo;		
	}
	
	private String getMobileSdk() {
		return android.os.Build.VERSION.SDK;
	}
	
	private String getMobileOs() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Fills the request bundle and creates the dao before dohttp, because the background task
	 * reads both fields.
	 */
	public void cmccSyncAppStatus() {
    	String[] mbI =getMobileInfo();
    	bundle = new Bundle();
    	bundle.putString("imei", mbI[0]);
    	bundle.putString("phone", mbI[2]);
    	bundle.putString("imsi", mbI[1]);
    	bundle.putString("time", getNowTimeToServer());
    	bundle.putString("ua", getUa());
    	bundle.putString("pid", "1002");
    	bundle.putString("chn", "yxjd");
    	bundle.putString("tkdata", "yxjd");
    	bundle.putString("arena", HavocAppActivity.arena);
    	bundle.putString("ossdk", getMobileSdk());
    	bundle.putString("osver", getMobileOs());
    	bundle.putString("appver", getAppVer());
    	NetService.init(ctext);
    	hd = new HandyCateDao(ctext);
    	dohttp();		
	}

	/**
	 * Only the sync-clock action is handled. A close flag of "1" makes the whole broadcast a
	 * no-op.
	 */
	public void onReceive(Context context, Intent intent) {
		ctext = context;
		if (intent.getAction().equals("ELVARIO_DAYLY_SYNC_STATUS_CLOCK")) {
			try {
				getSharedDataBase();
				Log.i("DailyNotifyReceiver onReceive Start==: ", getNowTimeToServer());
				if("0".equals(getSyncClose())) {
					sKey = getSyncKey();
					sData = getSyncData();
					if(checkTime()) {
        			    Log.i("aaaaaa Local sData==: ", sData);
        			    cmccSyncAppStatus();
					}else {
        			    doLoaclTask();
        		    }    
				}
			 } catch (Exception e) {				 
				 e.printStackTrace();
			 }
		}
	}


}
