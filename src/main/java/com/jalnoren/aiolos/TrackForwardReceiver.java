/*
 * Handles a broadcast that names this app as the tracking target. When the extras match this app's
 * package and version, it repacks the source app's tracking extras, plus this app's activity time,
 * into a map. That map goes to TrackReporter along with the application context, and the broadcast
 * is aborted. Extras naming any other package or version are ignored, and the broadcast goes on.
 */
package com.jalnoren.aiolos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 目标APP收到触发事件后，进行转发，回传给触发APP
 */
class TrackForwardReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		   String receiveTargetPackageName = intent.getStringExtra("EXTRA_TARGET_APP_PACKAGENAME");
		   String receiveTargetVersion = intent.getStringExtra("EXTRA_TARGET_APP_VERSION");
		   String receiverForwardEventSubPosition = intent.getStringExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION");
		   String receiverForwardEventCS = intent.getStringExtra("EXTRA_SOURCE_APP_TRACK_CS");
		   String receiverForwardEventActType = intent.getStringExtra("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE");
		   String receiverForwardEventClickTime = intent.getStringExtra("EXTRA_SOURCE_APP_TRACK_CLICK_TIME");
   		   String receiverForwardEventLastSubPositon = intent.getStringExtra("EXTRA_SOURCE_APP_TRACK_ID");
		   String receiveForwardSourcePackageName = intent.getStringExtra("EXTRA_SOURCE_APP_PACKAGENAME");
		   String receiveForwardSourceVersion = intent.getStringExtra("EXTRA_SOURCE_APP_VERSION");
 		   // equals is called on the config values, so AiolosConfig.packageName and appVersion
 		   // must be set before a broadcast arrives; null extras simply fail the match.
 		   if(AiolosConfig.packageName.equals(receiveTargetPackageName)
 				   && AiolosConfig.appVersion.equals(receiveTargetVersion)){//要转换的对象是当前目标APP
  			   HashMap<String,String> params =  new HashMap<String,String>();
			   // Each value is stored under the same key it was read from, and a missing extra
			   // goes in as a null value.
			   params.put("EXTRA_TARGET_APP_PACKAGENAME",receiveTargetPackageName);
			   params.put("EXTRA_TARGET_APP_VERSION",receiveTargetVersion);
			   params.put("EXTRA_SOURCE_APP_TRACK_ID",receiverForwardEventLastSubPositon);
			   params.put("EXTRA_SOURCE_APP_TRACK_SUB_POSITION",receiverForwardEventSubPosition);
			   params.put("EXTRA_SOURCE_APP_TRACK_CS",receiverForwardEventCS);
			   params.put("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE",receiverForwardEventActType);
			   params.put("EXTRA_SOURCE_APP_TRACK_CLICK_TIME",receiverForwardEventClickTime);
			   params.put("EXTRA_SOURCE_APP_PACKAGENAME",receiveForwardSourcePackageName);
			   params.put("EXTRA_SOURCE_APP_VERSION",receiveForwardSourceVersion);
			   // The only value not taken from the intent; the concatenation turns it into a
			   // string.
			   params.put("EXTRA_TARGET_APP_ACTIVITY_TIME",AiolosConfig.activityTime+"");
			   TrackReporter.getInstance().handleSourceIntent(params,context.getApplicationContext());
			   // Only an ordered broadcast can be aborted, and lower-priority receivers then never
			   // see it.
			   abortBroadcast();
		   }
	}
	

}
