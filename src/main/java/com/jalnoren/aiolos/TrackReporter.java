/*
 * Records app-to-app launch attributions and keeps them in a cache file for later upload. In a
 * source app, addRecord and addRecordFromMap queue type "1" records in memory, and
 * broadcastTargetInfo announces the jump with an ordered broadcast. In a target app,
 * handleSourceIntent turns received extras into a type "2" record and saves each extra to prefs
 * for buildReportParams. It also sets a flag that stops broadcastSourceInfo from announcing again.
 * writeRecords serializes and empties the in-memory queue, while readCachedRecords merges the
 * stored arrays and flags the file so clearCachedRecords can empty it. Most paths use the context
 * set by init.
 */
package com.jalnoren.aiolos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：点埋阅读上报助手
 */
class TrackReporter {
	/**
	 * This prefs flag is set by handleSourceIntent. While it is true, init no longer sends the
	 * source broadcast.
	 */
	private String				markedKey			= "brl_markedByBroadcast";
	/**
	 * Holds the startup time in seconds, which broadcastSourceInfo sends as the activity time.
	 */
	private String				firstStartupKey		= "brl_appFirstStartupTime";
	/**
	 * Queued records not yet persisted. Every writeRecords call that finds records clears this
	 * list.
	 */
	private ArrayList<TrackRecord> records = new ArrayList<TrackRecord>(); // 记录
	/**
	 * The cache file is created under the app's files directory by ensureCacheFile.
	 */
	private String				cacheFileName		= "broadcastreceivermark.cache";
	private Context				context;
	private File				cacheFile;
	/**
	 * Both receiver references double as registration flags, so register and unregister are no-ops
	 * when already in the wanted state.
	 */
	private BroadcastReceiver	sourceReceiver;
	private BroadcastReceiver	targetReceiver;
	/**
	 * Counts reads that found cached data. clearCachedRecords empties the file only when this is
	 * positive, then resets it to zero.
	 */
	private int					pendingFlushCount;

	private String				appKey;
	private String				channel;

	private TrackReporter() {
	}

	public static synchronized TrackReporter getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 初始化
	 *
	 * @param context
	 * @param appKey
	 * @param channel
	 */
	public void init(Context context, String appKey, String channel) {
		this.context = context;

		this.appKey = appKey;
		this.channel = channel;

		// The register methods skip work when a receiver already exists, so a repeated init does
		// not register twice.
		registerTargetReceiver();
		registerSourceReceiver();

		// Announces this app only while it has not yet been marked by another app's broadcast.
		broadcastSourceInfo();

		try {
			// If creation fails, cacheFile stays null. writeRecords then clears queued records
			// without storing them.
			ensureCacheFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onPrepare() {
	}

	/**
	 * 确保缓存文件已创建
	 *
	 * @throws IOException
	 */
	private void ensureCacheFile() throws IOException {
		// The file is resolved once, and later calls reuse the same File object.
		if (cacheFile == null) {
			File dir = context.getFilesDir();
			cacheFile = new File(dir, cacheFileName);
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Unregisters both receivers and then persists the queue. If an unregister call throws,
		// writeRecords is skipped for this call.
		try {
			unregisterSourceReceiver();
			unregisterTargetReceiver();
			// 持久化内存的记录
			writeRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报
	 */
	public void flush() {
		try {
			// This only moves queued records into the cache file. Reading them back for upload
			// happens through readCachedRecords.
			writeRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCleanup() {
	}

	/**
	 * 释放
	 */
	public void release() {
		// Performs the same steps as stop, with the same early exit if unregistering throws.
		try {
			unregisterSourceReceiver();
			unregisterTargetReceiver();
			// 持久化内存的记录
			writeRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录首次启动
	 * <p/>
	 * time: secs
	 *
	 * @param context
	 */
	public void recordFirstStartup(Context context) {
		// The time is in seconds. broadcastSourceInfo reads it back and sends 0 if it was never
		// recorded.
		long time = Clock.currentTimeSeconds();
		AiolosPrefs.saveLong(context, firstStartupKey, time);
	}

	/**
	 * 读首次启动时间
	 *
	 * @return
	 */
	private long readFirstStartupTime() {
		return AiolosPrefs.getLong(context, firstStartupKey, 0L);
	}

	/**
	 * 判断是否被其它应用广播链接过
	 *
	 * @return
	 */
	private boolean isNotMarked() {
		// Returns true until handleSourceIntent has stored the marked flag.
		return AiolosPrefs.getBoolean(context, markedKey, false) ? false : true;
	}

	/**
	 * 增加一个 本应用跳转其它应用 的记录
	 *
	 * @param eventName  事件名称
	 * @param eventParam 作为标识广播接受跳转的唯一参数
	 * @param targetCode 目标应用code
	 */
	public synchronized void addRecord(String eventName, String eventParam, String targetCode) {
		try {
			// For type "1" records, target version, act type, activity time and cs stay empty. The
			// target package is taken directly from targetCode.
			String type = "1"; // 1 标识源应用启动目标应用的数据，需要上报
			String sourcePackage = AiolosConfig.appPackageName; // 源应用的包名
			String sourceVersion = AiolosConfig.appVersion; // 源应用的版本
			String targetPackage = targetCode; // 目标应用的包名
			String targetVersion = ""; // 目标apk的版本（保留字段）
			String trackId = eventName; // 推荐渠道id
			String subPostion = eventParam; // 作为标识广播接受跳转的唯一参数
			String actType = ""; // 目标的actycode
			String clickTime = "" + Clock.currentTimeSeconds(); // 源应用创建该信息的时间
			String activityTime = ""; // 目标应用第一次启动时间
			String cs = ""; // 该次链接的唯一标识
			TrackRecord record = new TrackRecord();
			record.setType(type);
			record.setSourcePackage(sourcePackage);
			record.setTargetPackage(targetPackage);
			record.setSourceVersion(sourceVersion);
			record.setTargetVersion(targetVersion);
			record.setTrackId(trackId);
			record.setSubPosition(subPostion);
			record.setActType(actType);
			record.setClickTime(clickTime);
			record.setActivityTime(activityTime);
			record.setCs(cs);
			// The record is only queued in memory. It reaches the cache file when flush, stop,
			// release or handleSourceIntent calls writeRecords.
			records.add(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加一个 本应用详情跳转其它应用 的记录
	 *
	 * @param eventName  事件名称
	 * @param eventParam 作为标识广播接受跳转的唯一参数
	 * @param map        目标应用包名与其actycode，键 tcs 对应该次链接的唯一标识
	 */
	public synchronized void addRecordFromMap(String eventName, String eventParam, Map<String, String> map) {
		try {
			// A null or empty map adds no record.
			if (map!=null&&map.size()>0) {
				String type = "1"; // 1 标识源应用启动目标应用的数据，需要上报
				String sourcePackage = AiolosConfig.appPackageName; // 源应用的包名
				String sourceVersion = AiolosConfig.appVersion; // 源应用的版本
				String targetPackage = ""; // 目标应用的包名
				String targetVersion = ""; // 目标apk的版本（保留字段）
				String trackId = eventName; // 推荐渠道id
				String subPostion = eventParam; // 作为标识广播接受跳转的唯一参数
				String actType = ""; // 目标的actycode
				String clickTime = "" + Clock.currentTimeSeconds(); // 源应用创建该信息的时间
				String activityTime = ""; // 目标应用第一次启动时间
				String cs = ""; // 该次链接的唯一标识
				// Key "tcs" supplies cs, and every other entry overwrites targetPackage and
				// actType, so with several such entries the last one iterated wins. For example,
				// {"p":"A1","tcs":"9"} gives package p, act type A1 and cs 9.
				for (Map.Entry<String, String> item : map.entrySet()) {
					String keyName = item.getKey();
					if ("tcs".equals(keyName)) {
						cs = item.getValue();
					} else {
						targetPackage = keyName;
						actType = item.getValue();
					}
				}
				TrackRecord record = new TrackRecord();
				record.setType(type);
				record.setSourcePackage(sourcePackage);
				record.setTrackId(trackId);
				record.setSubPosition(subPostion);
				record.setTargetPackage(targetPackage);
				record.setSourceVersion(sourceVersion);
				record.setTargetVersion(targetVersion);
				record.setActType(actType);
				record.setClickTime(clickTime);
				record.setActivityTime(activityTime);
				record.setCs(cs);
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理源点埋信息
	 *
	 * @param sourceIntent 源点埋信息
	 * @param context      编辑运行环境
	 */
	public void handleSourceIntent(Map<String, String> sourceIntent, Context context) {
		try {
			// 记录是否为点埋识别到
			if (context != null) {
				// The marked flag is stored whenever a context is given, even if sourceIntent is
				// null or empty.
				AiolosPrefs.saveBoolean(context, markedKey, true);
			}
			if (sourceIntent != null && sourceIntent.size() > 0) {
				String type = "2"; // 2 标识别的源应用启动此应用的数据，需要上报
				TrackRecord record = new TrackRecord();
				record.setType(type);
				for (Map.Entry<String, String> item : sourceIntent.entrySet()) {
					String key = item.getKey();
					String value = item.getValue();
					// Recognized extras fill the record. The default branch's continue skips
					// unknown keys, so they are neither recorded nor saved to prefs.
					switch (key) {
						case "EXTRA_TARGET_APP_PACKAGENAME":
							record.setTargetPackage(value);
							break;
						case "EXTRA_TARGET_APP_VERSION":
							record.setTargetVersion(value);
							break;
						case "EXTRA_TARGET_APP_ACTIVITY_TIME":
							record.setActivityTime(value);
							break;
						case "EXTRA_SOURCE_APP_TRACK_ID":
							record.setTrackId(value);
							break;
						case "EXTRA_SOURCE_APP_TRACK_CLICK_TIME":
							record.setClickTime(value);
							break;
						case "EXTRA_SOURCE_APP_TRACK_SUB_POSITION":
							record.setSubPosition(value);
							break;
						case "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE":
							record.setActType(value);
							break;
						case "EXTRA_SOURCE_APP_PACKAGENAME":
							record.setSourcePackage(value);
							break;
						case "EXTRA_SOURCE_APP_VERSION":
							record.setSourceVersion(value);
							break;
						case "EXTRA_SOURCE_APP_TRACK_CS":
							record.setCs(value);
							break;
						default:
							continue;
					}
					// Each extra is saved under its own key, so the latest attribution overwrites
					// earlier values that buildReportParams reads.
					AiolosPrefs.saveString(context, key, value);
				}
				records.add(record);
				// Writing immediately also persists any records queued earlier by the add methods.
				writeRecords();
				// Debug builds log the source package that was just saved to prefs.
				if(Aiolos.getInstance().isDebug()) {
					Log.e("com.ralbetec.jalnoren", "【jalnoren-aiolos】-bbb-targetapp[" + AiolosConfig.appPackageName + "] is marked by sourceapp[" + AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", "") + "]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建上报数据
	 *
	 * @return
	 */
	public Map<String, String> buildReportParams() {
		// 组装跳转数据
		String trackId = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_TRACK_ID", "");
		// Returns null unless handleSourceIntent has saved a track id. Otherwise it maps the saved
		// extras to short keys, using an empty string for any that are missing, with mak fixed to
		// "1".
		if (!"".equals(trackId)) {
			String ms = "1"; // 来源应用跳转的标记（1）
			String mi = trackId; // 跳转标记
			String sp = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_TRACK_SUB_POSITION", ""); // 副标记
			String cs = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_TRACK_CS", ""); // 跳转批次
			String ac = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", ""); // 跳转应用的 EventCode
			String at = AiolosPrefs.getString(context, "EXTRA_TARGET_APP_ACTIVITY_TIME", ""); // 目标应用第一次激活的时间
			String sc = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_TRACK_CLICK_TIME", ""); // 用户第一次点击跳转事件的时间
			String sg = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_PACKAGENAME", ""); // 来源应用的包名
			String sv = AiolosPrefs.getString(context, "EXTRA_SOURCE_APP_VERSION", ""); // 来源应用的版本号
			Map<String, String> params = new HashMap<String, String>();
			params.put("mak", ms);
			params.put("mid", mi);
			params.put("msp", sp);
			params.put("mcs", cs);
			params.put("map", ac);
			params.put("mat", at);
			params.put("msc", sc);
			params.put("msg", sg);
			params.put("msv", sv);
			return params;
		}
		return null;
	}

	/**
	 * 广播源信息
	 */
	private void broadcastSourceInfo() {
		// Sends an ordered broadcast with no required permission, carrying this app's package,
		// version and stored startup time.
		if (isNotMarked()) { // 未被标记过时才广播
			long time = readFirstStartupTime();
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.jalnoren.aiolos.action.sourceapp");
			broadcastIntent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", AiolosConfig.appPackageName);
			broadcastIntent.putExtra("EXTRA_TARGET_APP_VERSION", AiolosConfig.appVersion);
			broadcastIntent.putExtra("EXTRA_TARGET_APP_ACTIVITY_TIME", "" + time);
			context.sendOrderedBroadcast(broadcastIntent, null);
		}
	}

	/**
	 * 广播目标应用信息
	 *
	 * @param event
	 */
	public void broadcastTargetInfo(TrackEvent event, Context outerContext) {
		// A null event sends nothing. The broadcast goes through outerContext rather than the
		// context saved by init.
		if (event != null) {
			String eventName = event.getEventName();
			String eventParam = event.getEventParam();
			String tcs = event.getTcs();
			String packageName = event.getPackageName();
			String appCode = event.getAppCode();
			String spv = event.getSpv();
			String sendTime = event.getSendTime();
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.jalnoren.aiolos.action.targetapp");
			broadcastIntent.putExtra("EXTRA_TARGET_APP_PACKAGENAME", packageName);
			broadcastIntent.putExtra("EXTRA_TARGET_APP_VERSION", spv);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_TRACK_ID", eventName);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_TRACK_SUB_POSITION", eventParam);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_TRACK_CS", tcs);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_TRACK_TARGET_APP_ACT_TYPE", appCode);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_TRACK_CLICK_TIME", sendTime);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_PACKAGENAME", AiolosConfig.appPackageName);
			broadcastIntent.putExtra("EXTRA_SOURCE_APP_VERSION", AiolosConfig.appVersion);
			outerContext.sendOrderedBroadcast(broadcastIntent, null);
		}
	}

	/**
	 * 注册源应用广播
	 */
	private void registerSourceReceiver() {
		// A null context, as before init, skips registration. The null receiver check keeps a
		// single receiver per action.
		if (context != null && sourceReceiver == null) {
			sourceReceiver = new TrackTargetReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalnoren.aiolos.action.sourceapp");
			context.registerReceiver(sourceReceiver, filter);
		}
	}

	/**
	 * 解注册源应用广播
	 */
	private void unregisterSourceReceiver() {
		if (context != null && sourceReceiver != null) {
			// Clearing the reference lets a later register call create and register a fresh
			// receiver.
			context.unregisterReceiver(sourceReceiver);
			sourceReceiver = null;
		}
	}

	/**
	 * 注册目标应用广播
	 */
	private void registerTargetReceiver() {
		if (context != null && targetReceiver == null) {
			targetReceiver = new TrackForwardReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jalnoren.aiolos.action.targetapp");
			context.registerReceiver(targetReceiver, filter);
		}
	}

	/**
	 * 解注册目标应用广播
	 */
	private void unregisterTargetReceiver() {
		if (context != null && targetReceiver != null) {
			context.unregisterReceiver(targetReceiver);
			targetReceiver = null;
		}
	}

	/**
	 * 持久化内存的记录
	 *
	 * @throws IOException
	 * @throws JSONException
	 */
	private void writeRecords() throws IOException, JSONException {
		// An empty or null queue writes nothing and leaves the file as it is.
		if (records != null && records.size() > 0) {
			JSONArray arr = new JSONArray();
			for (TrackRecord item : records) {
				JSONObject obj = new JSONObject();
				obj.put("utp", item.getType());
				obj.put("uso", item.getSourcePackage());
				obj.put("uto", item.getTargetPackage());
				obj.put("usv", item.getSourceVersion());
				obj.put("utv", item.getTargetVersion());
				obj.put("ur1", item.getTrackId());
				obj.put("ur2", item.getSubPosition());
				obj.put("uic", item.getActType());
				obj.put("uct", item.getClickTime());
				obj.put("uit", item.getActivityTime());
				obj.put("ucs", item.getCs());
				arr.put(obj);
			}
			// The whole queue becomes one JSON array string, and readCachedRecords parses each
			// stored entry as one such array. If the file is missing or unwritable, nothing is
			// stored.
			if (cacheFile != null && cacheFile.canWrite() && arr != null) {
				CacheFileStore.write(cacheFile, arr.toString(), true);
			}
			// The list is cleared whether or not the write above happened.
			records.clear(); // 记录写入后需要清空记录
		}
	}

	/**
	 * 读取缓存的记录
	 *
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONArray readCachedRecords() throws IOException, JSONException {
		JSONArray arr = new JSONArray();
		// Entries are flattened into one array. For example, stored entries [a,b] and [c] yield
		// [a,b,c].
		ArrayList<String> source = CacheFileStore.read(cacheFile);
		if (source != null && source.size() > 0) {
			// The counter rises before parsing. If an entry is not valid JSON, the exception
			// propagates with the file already flagged as clearable.
			pendingFlushCount++; // 标记缓存待清空
			for (int j = 0; j < source.size(); j++) {
				String item = source.get(j);
				JSONArray lineArray = new JSONArray(item);
				for (int k = 0; k < lineArray.length(); k++) {
					JSONObject obj = lineArray.getJSONObject(k);
					arr.put(obj);
				}
			}
		}
		return arr;
	}

	/**
	 * 清空已上报的缓存（清空源同步数据）
	 */
	public void clearCachedRecords() throws IOException {
		// Without a prior read that found data, this does nothing. When it does clear, the whole
		// file is emptied, including entries written after that read.
		if (pendingFlushCount > 0) {
			CacheFileStore.clear(cacheFile);
			pendingFlushCount = 0;
		}
	}

	private static class InstanceHolder {

		private static final TrackReporter INSTANCE = new TrackReporter();
	}
}
