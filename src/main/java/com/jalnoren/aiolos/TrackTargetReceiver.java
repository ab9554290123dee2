/*
 * Receives reply broadcasts about other apps and matches each one to a pending TrackEvent through
 * EventTracker. The event is reported through TrackReporter when the reply came soon enough after
 * the event's send time.
 */
package com.jalnoren.aiolos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 目标App接收的广播
 */
class TrackTargetReceiver extends BroadcastReceiver{
	/**
	 * Static, so duplicates are caught only within one process lifetime.
	 */
	public static String lastTrackTime="";
	@Override
	public void onReceive(Context context, Intent intent) {
   		   //目标APP 包名称
		     String receivePackageName = intent.getStringExtra("EXTRA_TARGET_APP_PACKAGENAME");
		     String receiveActivityTime = intent.getStringExtra("EXTRA_TARGET_APP_ACTIVITY_TIME");
		     String receiveTargetVersion = intent.getStringExtra("EXTRA_TARGET_APP_VERSION");
		     
			// Replies that name this app's own package are ignored.
			if(!AiolosConfig.packageName.equals(receivePackageName)){
				 TrackEvent target =  EventTracker.getInstance().removeEvent(receivePackageName, receiveActivityTime);
			     if(target!=null){
						  target.setSpv(receiveTargetVersion);
						  String eventReceiveTime=target.getSendTime();
						  if(eventReceiveTime!=null &&!lastTrackTime.equals(eventReceiveTime)){
							  // Set before the range check, so a send time is never reported
							  // twice, even if its first reply fell outside the range.
							  lastTrackTime = eventReceiveTime;
						    if( receivePackageName!=null && !"".equals(receivePackageName)&& eventReceiveTime!=null && !"".equals(eventReceiveTime)){
						      // Both values must be numeric strings, or parseLong throws. Example:
						      // activity time 1600 and send time 1000 give 600, which is reported;
						      // 1000 and 1000 give 0, which is not.
						      long startTime = Long.parseLong(receiveActivityTime) - Long.parseLong(eventReceiveTime);
						      if(startTime>0 && startTime<1800L){//时间差在范围内，需要上报
							  TrackReporter.getInstance().broadcastTargetInfo(target, context.getApplicationContext());
							  abortBroadcast();//阻止广播继续下发
						      }
						    }
						  }
			     }
			}
 	}
 	
  
}
