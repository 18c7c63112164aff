/*
 * Tracks how many activities are currently resumed so it can tell when the app comes back to the
 * foreground after being away longer than a timeout, and then sends a local broadcast. Other calls
 * forward page-data and error events to Stat, using the service context. onAppBegin resets the
 * counters, and each onResume is expected to be paired with an onPause.
 */
package com.lorrazo.lib;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorrazo.stat.Stat;
import com.lorrazo.xlib.data.IXData;
import com.lorrazo.xlib.ui.Res;
import com.lorrazo.xlib.util.XException;

/**
 * 统计类
 * 
 *
 */
public class XPSStat extends Stat {
	/**
	 * Number of onResume calls minus onPause calls since onAppBegin reset it to zero.
	 */
	static int activeCount = 0;
	//暂时离开的时间
	static long pausedAt = 0;
	//切换到后台的回调时限，默认1份钟
	static int backgroundTimeout=60*1000;
			
	/**
	 * 提交启动次数,请在XXXApplication.onCreate()或某activity.onResume()里调用
	 * @param context
	 */
	public static void onAppBegin(Context context) {
		Stat.onAppBegin(context);
		activeCount = 0;
		pausedAt=0;
	}

	/**
	 * 提交离开。不用调用
	 * @param context
	 */
	public static void onPause(Context context) {
		Stat.onPause(context);
		activeCount--;
		if(activeCount <= 0){
			//离开
			pausedAt = System.currentTimeMillis();
		}
	}
	
	/**
	 * 提交进入。不用调用
	 * @param context
	 */
	public static void onResume(Context context) {
		Stat.onResume(context);
		activeCount++;
		
		// Broadcasts only on the first resume after every activity paused; pausedAt stays 0 on a
		// fresh start, so no broadcast then.
		if((1 == activeCount) && pausedAt > 0){
			if((System.currentTimeMillis() - pausedAt) > backgroundTimeout){
				//app从后台已进入前台
                Intent intent = new Intent(Res.ACTION_TO_FOREGROUND); 
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}			
		}

	}
	
	public static void onDataBegin(IXData data){
		String type = data.getDataType();
		
	    //PV
		Stat.getStat( XPSService.getInstance().getContext()).beginData(data.hashCode(), type,data.getGuid(),data.getParentGuid());
	}
	
	public static void onDataEnd(IXData data){
	    // Ends the record that onDataBegin opened, matched by the same hashCode key.
	    Stat.getStat(XPSService.getInstance().getContext()).endData(data.hashCode());
	}
	
	/**
	 * 所有页面数据加载完成，交后台上传
	 */
	public static void onDataAllEnd(){
		Stat.getStat( XPSService.getInstance().getContext()).endAllData();
	}
	
	/**
	 * 发现ui错误，提交错误统计
	 * @param e
	 */
	public static void onError(XException e){
		if(e != null){
    		Stat.statError(XPSService.getInstance().getContext(), e.Code, e.toString());
    	}
	}
	
	/**
	 * 设置切入后台回调时间
	 * @param sec
	 */
	public static void setBackgroundTimeout(int sec){
		// A value of zero or less becomes 60 seconds, and 1 to 9 is raised to 10, so 5 gives 10000
		// ms.
		if(sec <=0){
			sec = 60;
		}
		else if(sec<10){
			sec = 10;
		}
		backgroundTimeout = sec *1000;
	}
}
