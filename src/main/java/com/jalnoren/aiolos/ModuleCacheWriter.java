/*
 * Builds an incremental record of parent-level fields and writes it to a cache file.
 * writeModuleCache runs saveParentModules, which compares the current params with the last
 * persisted snapshot in AiolosPrefs. That step stores the record to submit under parentPostUserKey
 * and a candidate snapshot under parentUserKey. The submit record is then written to the file, the
 * candidate is promoted to parentLastUserKey, and params are cleared. The three preference keys
 * carry state from one call to the next, so these steps must run in this order.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 父组件
 * <p>
 * 父组件采用增量式上报：将本次内容与上次持久化的父组件对比，只提交有差异的数据
 */
class ModuleCacheWriter extends BaseModule {
 
	// 存放组件数据
	private String parentLastUserKey = "module_parent_last_user";// 最后一次持久化的父组件
	/**
	 * Left empty when nothing changed, which tells copyUserToLastUser to keep the old snapshot.
	 */
	private String parentUserKey = "module_parent_user"; // 本次合并后待持久化的父组件数据
	private String parentPostUserKey = "module_parent_post_user";// 最终需要提交的父组件数据

	@Override
	public void writeModuleCache(Context context, File cacheFile) {
		try {
			saveParentModules(context);// 保存父组件
			String parentPostUserValue = AiolosPrefs.getString(context, parentPostUserKey, "");
			if (!"".equals(parentPostUserValue)) {
				// Skipped only when the stored submit string is empty.
				CacheFileStore.write(cacheFile, parentPostUserValue, true);
			}
			// Runs only after the file write succeeded: an exception there jumps to the catch and
			// leaves the last snapshot as it was, so the next call diffs against the same base.
			copyUserToLastUser(context);// 将本次合并的数据保存为上次持久化的父组件
			clearParams();
			if (AiolosCore.getInstance().isDebug()) {
				Log.e("com.example.analytics", "【analytics-sdk】ParentBean writeModuleCache success!");
			}
		} catch (Exception e) {
			// Any failure is only printed, and the preferences already written before it stay as
			// they are.
			e.printStackTrace();
		}

	}

	private void saveParentModules(Context context) throws JSONException {
		JSONObject parentPostUserJson = null;
		boolean hasPersistenceData = false;
		/**
		 * 业务逻辑：将本次内容与上次持久化的父组件对比，差异化保存
		 */
		parentPostUserJson = buildParentJson();
		String parentLastUserValue = AiolosPrefs.getString(context, parentLastUserKey, "");
		///上次持久化的父组件
		JSONObject parentLastUserJson = null;
		if (!"".equals(parentLastUserValue)) {
			parentLastUserJson = new JSONObject(parentLastUserValue);
		} 
		///本次缓存的父组件（与上次相比，有差异的数据）
		JSONObject parentUserJson = diffJson(parentLastUserJson, parentPostUserJson); 
		JSONObject parentSubmitJson;
		// 1、有差异的数据
		if (parentUserJson != null) {
			// Worked example: last {"uco":"a","sex":"1"} with params
			// {"uco":"a","sex":"2","bym":"x"} gives the diff {"sex":"2","bym":"x"}. eva, eud, eex
			// and the current uco are then added, so the record carries only changed fields plus
			// these.
			parentSubmitJson = parentUserJson;
			parentSubmitJson.put("eva", getStartTime()) // eva父组件开始时间
					.put("eud", AiolosConfig.eudValue)
					.put("eex", getDuration()); // 父组件应用时长
			// uco, uct and ret are copied from the full current data even when unchanged, so every
			// submission carries them when present.
			if (parentPostUserJson != null) {
				if (parentPostUserJson.has("uco")) {
					parentSubmitJson.put("uco", parentPostUserJson.get("uco"));
				}
				if (parentPostUserJson.has("uct")) {
					parentSubmitJson.put("uct", parentPostUserJson.get("uct"));
				}
				if (parentPostUserJson.has("ret")) {
					parentSubmitJson.put("ret", parentPostUserJson.get("ret"));
				}
			}
			
			hasPersistenceData = true;
		} else {
			// 2、无差异的数据
			parentSubmitJson = new JSONObject();
			// With no change the record still gets the start time, eud, the duration and the three
			// always-copied keys, but no other field.
			parentSubmitJson.put("eva", getStartTime()) // eva父组件开始时间
					.put("eud", AiolosConfig.eudValue)
					.put("eex", getDuration()); // 父组件应用时长
			if (parentPostUserJson != null) {
				if (parentPostUserJson.has("uco")) {
					parentSubmitJson.put("uco", parentPostUserJson.get("uco"));
				}
				if (parentPostUserJson.has("uct")) {
					parentSubmitJson.put("uct", parentPostUserJson.get("uct"));
				}
				if (parentPostUserJson.has("ret")) {
					parentSubmitJson.put("ret", parentPostUserJson.get("ret"));
				}
			}
		}
		// 本次需要提交的父组件数据
		String parentPostUserValue = parentSubmitJson.toString();
		// Stored before the snapshot so that writeModuleCache can read it back.
		AiolosPrefs.saveString(context, parentPostUserKey, parentPostUserValue);
		if (hasPersistenceData) {
			// mergeJson adds into parentPostUserJson, in place, any keys from the last snapshot
			// that params no longer hold; in the example above the snapshot becomes
			// {"uco":"a","sex":"2","bym":"x"}. This cannot reach the submit record, which was
			// serialized just above.
			JSONObject parentSnapshotJson = mergeJson(parentLastUserJson, parentPostUserJson);
			String parentUserValue = parentSnapshotJson.toString();
			AiolosPrefs.saveString(context, parentUserKey, parentUserValue);
		} else {
			AiolosPrefs.saveString(context, parentUserKey, "");
		}
	}

	/**
	 * 将本次合并的父组件信息写入上次持久化的缓存
	 * 
	 * @param context
	 */
	private void copyUserToLastUser(Context context) {
		String parentUserValue = AiolosPrefs.getString(context, parentUserKey, "");
		if (!"".equals(parentUserValue)) {
			//修改持久化的父组件数据
			AiolosPrefs.saveString(context, parentLastUserKey, parentUserValue);
		}
	}
	
	/**
	 * 根据缓存拼装父组件json对象
	 * 
	 * @return JSONObject，无缓存数据时为null
	 * @throws JSONException
	 */
	private JSONObject buildParentJson() throws JSONException {
		JSONObject parentJson = null;
		// Returns null rather than an empty object when params is null or empty, and diffJson
		// treats that as no current data.
		if (params != null && params.size() > 0) {
			parentJson = new JSONObject();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				parentJson.put(entry.getKey(), entry.getValue());
			}
		}
		return parentJson;
	}

	private JSONObject mergeJson(JSONObject jsonObject1, JSONObject jsonObject2) throws JSONException {
		JSONObject result = jsonObject2;
		// With no previous snapshot the current object is returned as is, possibly null.
		if (jsonObject1 != null) {
			// 一定为非空的对象
			if (jsonObject2 == null || isSameJson(jsonObject1, jsonObject2)) {
				// Not reached from saveParentModules, because hasPersistenceData is set only after
				// diffJson found a difference.
				result = null;
			} else {
				// 合并不同的属性
				Iterator<String> object1Names = jsonObject1.keys();
				while (object1Names.hasNext()) {
					String keyName = object1Names.next();
					boolean has = jsonObject2.has(keyName);
					if (!has) {
						jsonObject2.put(keyName, jsonObject1.get(keyName));
					}
				}
				result = jsonObject2;
			}
		}

		return result;
	}

	/**
	 * 比较两个json对象差异，返回不同的对象 <b>注意，该函数只考虑jsonObject2对jsonObject1有差异的属性</b>
	 * 
	 * @param jsonObject1
	 * @param jsonObject2
	 * @return
	 * @throws JSONException
	 */
	private JSONObject diffJson(JSONObject jsonObject1, JSONObject jsonObject2) throws JSONException {
		JSONObject result = null;
		// Keys present in jsonObject1 but missing from jsonObject2 never appear in the result, so
		// a removed field produces no diff entry.
		if (jsonObject1 == null) {
			// jsonObject1为空
			if (jsonObject2 == null) {
				// jsonObject1和jsonObject2都为空的对象
				return result;
			} else {
				// jsonObject1为空，jsonObject2非空的对象
				result = new JSONObject();
				Iterator<String> object2Names = jsonObject2.keys();
				while (object2Names.hasNext()) {
					String keyName = object2Names.next();
					// Values are copied through getString, so numbers and booleans come out as
					// strings.
					result.put(keyName, jsonObject2.getString(keyName));
				}
			}
		} else {
			// 一定为非空的对象
			if (jsonObject2 == null || isSameJson(jsonObject1, jsonObject2)) {
				// 如果jsonObject1和jsonObject2相等，或者jsonObject2为空，则返回null
				return result;
			} else {
				// jsonObject1、jsonObject2都非空，且两者不相等，则求出不同的属性
				result = new JSONObject();
				Iterator<String> object2Names = jsonObject2.keys();
				while (object2Names.hasNext()) {
					String keyName = object2Names.next();
					boolean has = jsonObject1.has(keyName);
					// Values are compared as strings, so 1 and "1" count as equal.
					if (has) {
						String jsonObject2KeyValue = jsonObject2.getString(keyName);
						String jsonObject1KeyValue = jsonObject1.getString(keyName);
						if (!jsonObject2KeyValue.equals(jsonObject1KeyValue)) {
							result.put(keyName, jsonObject2KeyValue);
						}
					} else {
						String jsonObject2KeyValue = jsonObject2.getString(keyName);
						result.put(keyName, jsonObject2KeyValue);
					}
				}
			}
		}
		return result;
	}

	private boolean isSameJson(JSONObject jsonObject1, JSONObject jsonObject2) throws JSONException {
		boolean isSame = false;
		int sameCount = 0;
		int jsonObject1Length = jsonObject1.length();
		int jsonObject2Length = jsonObject2.length();
		// Equal length plus every key of jsonObject1 found in jsonObject2 with the same string
		// value means the key sets match too; {"a":"1"} against {"a":"1","b":"2"} fails the length
		// check at once.
		if (jsonObject1Length == jsonObject2Length) {
			Iterator<String> object1Names = jsonObject1.keys();
			while (object1Names.hasNext()) {
				String keyName = object1Names.next();
				if (jsonObject2.has(keyName)
						&& jsonObject1.getString(keyName).equals(jsonObject2.getString(keyName))) {
					sameCount++;
				}
			}
			if (sameCount == jsonObject1Length) {
				isSame = true;
			}
		}

		return isSame;
	}

	// 父组件接受的缓存项
	@Override
	protected boolean isAccepted(String key) {
		boolean isAccepted = false;
		// Seventeen keys are accepted and any other yields false; key must not be null, since a
		// String switch calls hashCode.
		switch (key) {
		case "uco":
		case "uct":
		case "ret":
		case "eut":
		case "ert":
		case "nst":
		case "net":
		case "cls":
		case "pow":
		case "pho":
		case "sex":
		case "bym":
		case "bna":
		case "bsx":
		case "pay":
		case "pat":
		case "pap":
			isAccepted = true;
			break;
		}
		return isAccepted;
	}
	

	// 做持久化的缓存项
	@Override
	protected boolean isPersistent(String key) {
		boolean isPersistent = false;
		// These three are a subset of the accepted keys, and they are the ones copied into every
		// submission.
		switch (key) { 
		case "uco":
		case "uct":
		case "ret":
			isPersistent = true;
			break;
		}
		return isPersistent;
	}
}
