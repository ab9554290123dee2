/*
 * Collects page and popup view records in memory, closes them out when a session changes, a timer
 * ticks or the app crashes, and appends them as JSON arrays to a cache file. init must run first:
 * it sets the context and keys, creates the record list, opens the cache file and posts a status
 * request. When that request succeeds, its status sets the global tracking flag, and a status of
 * "1" also starts crash capture with this tracker's crash listener. recordViewActivating feeds
 * recordPage, which appends page or popup records. The record and crash listeners share that list
 * with it, along with the counters, lastPageKey, sessionId and pausedTime.
 */
package com.jalnoren.aiolos;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance from getInstance holds the tracking state that every listener and every
 * recording call reads and changes.
 */
class PageTracker {

    /**
     * Set by onStateChangeWithTag and stamped onto each new record; it stays null until the first
     * state-change callback.
     */
    private String sessionId;

    /**
     * Subtracted from second-based timestamps when a page's duration is computed, so it takes the
     * same unit. It is zeroed after every close-out and after recordPage computes a previous
     * page's duration.
     */
    private long pausedTime;

    /**
     * Counts popups since the last normal page or flush; it is zeroed in both cases.
     */
    private int pagePopupSeq;

    /**
     * Numbers popups since the last flush.
     */
    private int popupSeq;

    /**
     * Numbers normal pages since the last flush.
     */
    private int pageSeq;

    /**
     * The view plus title key of the last popup recorded; "" means no repeat chain is open.
     */
    private String lastPageKey = "";

    /**
     * Null until init. While it is null, flushRecords writes nothing and leaves the pending
     * records in place, and clearCache does nothing.
     */
    private File cacheFile;

    private String cacheFileName = "page_tracking.cache";

    private Context context;

    private String appKey;

    private String channel;

    /**
     * Pending records in arrival order, newest last, which is why both finders scan from the end.
     * It is null before init, so recordPage and the listeners skip all work until then.
     */
    private ArrayList<ValueHolder> pageRecords;


    private PageTracker() {
    }

    public static synchronized PageTracker getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // exactly once by the JVM's class initialisation.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final PageTracker instance = new PageTracker();
    }

    public void init(Context context, String appKey, String channel)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The record list and cache file are set up before fetchStatus, so its asynchronous
        // callback and the listeners it registers find them ready. An exception from openCacheFile
        // stops init before the status request is sent.
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;
        // 初始化缓存数组
        pageRecords = new ArrayList<>();
        // 初始化缓存文件
        openCacheFile();
        // 请求开关状态
        fetchStatus();
    }

    private void openCacheFile() throws IOException {
        cacheFile = CacheFileStore.getCacheFile(context, cacheFileName);
    }

    public void fetchStatus() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The URL and the request body are both encrypted; the body travels as the single "data"
        // form field holding the encrypted JSON of app_key and version.
        String postUrl = AesHelper.decrypt(AiolosConfig.pageStatusUrl, AesHelper.decode("PtCRj9kd9FRV80HiAEJedV=="));
        JSONObject content = new JSONObject();
        content.put("app_key", appKey);
        content.put("version", AiolosConfig.version);
        Map<String, String> params = new HashMap<>();
        params.put("data", AesDecryptor.encrypt(content.toString()));
        // The post is asynchronous, so init returns before the tracking flag is known. A failed
        // request is ignored and leaves the flag as it was.
        HttpRequester.getInstance().post(postUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that is not successful changes nothing.
                if (response != null && response.isSuccessful()) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // A missing status key throws JSONException, which is caught below and
                        // leaves the flag unchanged. Any status other than "1" turns tracking off.
                        String code = result.getString("status");
                        if ("1".equals(code)) {
                            AiolosConfig.pageTrackingEnabled = true;
                            // Crash capture takes the application of the context given to init,
                            // which may also be an activity.
                            CrashManager.get().startup((Application) context.getApplicationContext());
                            // The listener is registered after startup, so crash capture is
                            // running before this tracker's close-out logic is attached.
                            CrashManager.get().onCrashListener(getInstance().createCrashListener());
                        } else {
                            AiolosConfig.pageTrackingEnabled = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns a listener whose tagged state change and timer tick both close out and flush pending
     * records; the plain onStateChange is empty.
     */
    public EventListener createRecordListener() {
        return new EventListener() {
            @Override
            public void onStateChangeWithTag(boolean newSession, long pausedTime, String sessionId) {
                // The session id and paused time are stored on every call, even when nothing is
                // flushed, so later records take this session id.
                PageTracker.this.sessionId = sessionId;
                PageTracker.this.pausedTime = pausedTime;
                try {
                    // The timestamp is taken once, before any lookups, so the page duration and
                    // the flush refer to the same moment.
                    long finishTimestamp = Clock.currentTimeSeconds();
                    // This only runs when a new session opens and when records are pending.
                    // It closes out the open page and popup, resets every counter and moves the
                    // pending records to the cache file.
                    if (newSession && pageRecords != null && pageRecords.size() > 0) {
                        // 存储页面存活时长
                        ValueHolder openRecord = findOpenRecord();
                        if (openRecord != null) {
                            // Only the newest normal page is marked closed here; earlier pages
                            // already got their durations when the next page opened in recordPage.
                            openRecord.setPageClosed("1");
                            // The duration is now minus the record's start minus pausedTime.
                            // For example, 1000 - 940 - 0 gives 60 seconds. pausedTime was set
                            // from the callback's pausedTime just above.
                            openRecord.setPageDuration(finishTimestamp - openRecord.getPageStartTime() - pausedTime);
                        }
                        // 存储UI关闭状态
                        ValueHolder closeRecord = findClosedRecord();
                        if (closeRecord != null) {
                            // Only the newest popup record is marked closed.
                            closeRecord.setPopupClosed("1");
                        }
                        // reset
                        resetPausedTime();
                        clearLastPageKey();
                        resetPagePopupSeq();
                        resetPageSeq();
                        resetPopupSeq();
                        // write to cache file
                        flushRecords(pageRecords);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimeUpdate(long duration) {
                try {
                    // The duration argument is not read; elapsed time comes from Clock and the
                    // stored pausedTime.
                    long finishTimestamp = Clock.currentTimeSeconds();
                    // The timer tick closes out and flushes the same way as the new-session path,
                    // but it does not check for a new session.
                    if (pageRecords != null && pageRecords.size() > 0) {
                        // 存储页面存活时长
                        ValueHolder openRecord = findOpenRecord();
                        if (openRecord != null) {
                            openRecord.setPageClosed("1");
                            openRecord.setPageDuration(finishTimestamp - openRecord.getPageStartTime() - pausedTime);
                        }
                        // 存储UI关闭状态
                        ValueHolder closeRecord = findClosedRecord();
                        if (closeRecord != null) {
                            closeRecord.setPopupClosed("1");
                        }
                        // reset
                        resetPausedTime();
                        clearLastPageKey();
                        resetPagePopupSeq();
                        resetPageSeq();
                        resetPopupSeq();
                        // write to cache file
                        flushRecords(pageRecords);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChange(boolean newSession, long duration) {

            }

        };
    }

    /**
     * Both onCrash overloads mark the newest page and popup as crashed, then flush. Only the
     * Throwable overload also starts the upload thread and falls back to the default handler when
     * tracking is off.
     */
    public CrashManager.CrashCallback createCrashListener() {
        return new CrashManager.CrashCallback() {
            @Override
            public void onCrash(Throwable tr) {
                if (AiolosConfig.pageTrackingEnabled) {
                    // The cause two levels deep where there is one, else the throwable itself.
                    String reason = (tr.getCause() != null && tr.getCause().getCause() != null ? tr.getCause().getCause() : tr).toString();
                    try {
                        long finishTimestamp = Clock.currentTimeSeconds();
                        if (pageRecords != null && pageRecords.size() > 0) {
                            // 存储页面存活时长和崩溃原因
                            ValueHolder openRecord = findOpenRecord();
                            if (openRecord != null) {
                                openRecord.setPageClosed("1");
                                openRecord.setPageDuration(finishTimestamp - openRecord.getPageStartTime() - pausedTime);
                                openRecord.setPageCrashReason(reason);
                                openRecord.setPageCrashed("1");
                            }
                            // 存储UI关闭状态
                            ValueHolder closeRecord = findClosedRecord();
                            if (closeRecord != null) {
                                closeRecord.setPopupClosed("1");
                                closeRecord.setPopupCrashReason(reason);
                                closeRecord.setPopupCrashed("1");
                            }
                            // reset
                            resetPausedTime();
                            clearLastPageKey();
                            resetPagePopupSeq();
                            resetPageSeq();
                            resetPopupSeq();
                            // write to cache file
                            flushRecords(pageRecords);
                            // start upload thread
                            AiolosManager.getInstance().startUploadThread();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With tracking off, the crash goes to the default uncaught-exception handling
                    // instead of being recorded.
                    CrashManager.get().defaultUnCaughtExceptionHandler();
                }
            }

            @Override
            public void onCrash(String reason) {
                // Unlike the Throwable overload, this one does nothing when tracking is off and
                // never starts an upload.
                if (AiolosConfig.pageTrackingEnabled) {
                    try {
                        long finishTimestamp = Clock.currentTimeSeconds();
                        if (pageRecords != null && pageRecords.size() > 0) {
                            // 存储页面存活时长和崩溃原因
                            ValueHolder openRecord = findOpenRecord();
                            if (openRecord != null) {
                                openRecord.setPageClosed("1");
                                openRecord.setPageDuration(finishTimestamp - openRecord.getPageStartTime() - pausedTime);
                                openRecord.setPageCrashReason(reason);
                                openRecord.setPageCrashed("1");
                            }
                            // 存储UI关闭状态
                            ValueHolder closeRecord = findClosedRecord();
                            if (closeRecord != null) {
                                closeRecord.setPopupClosed("1");
                                closeRecord.setPopupCrashReason(reason);
                                closeRecord.setPopupCrashed("1");
                            }
                            // reset
                            resetPausedTime();
                            clearLastPageKey();
                            resetPagePopupSeq();
                            resetPageSeq();
                            resetPopupSeq();
                            // write to cache file
                            flushRecords(pageRecords);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    private void resetPausedTime() {
        pausedTime = 0;
    }

    private void clearLastPageKey() {
        lastPageKey = "";
    }

    private void resetPagePopupSeq() {
        pagePopupSeq = 0;
    }

    private void resetPageSeq() {
        pageSeq = 0;
    }

    private void resetPopupSeq() {
        popupSeq = 0;
    }

    public void recordViewActivating(String view, String page) {
        // Nothing is recorded or forwarded while tracking is off, including the time before the
        // status response arrives.
        if (AiolosConfig.pageTrackingEnabled) {
            //1、记录搜集的内容
            recordPage(view, page);
            //2、调用Aiolos UI监控库，记录搜集的内容
            CrashManager.get().viewActivating(view, page);
            // The debug log fires only after both recordings have run.
            if(AiolosCore.getInstance().isDebug()) {
                Log.e("com.acme.kidsapp", "【kidsapp-aiolos】viewActivating:[screenName:" + view + ",spriteName:" + page + "]");
            }
        }
    }

    private void recordPage(String pageSummary, String customTitle) {
        // Views with an empty or null name are dropped, as is every call before init creates the
        // list.
        if (pageRecords == null || pageSummary == null || "".equals(pageSummary)) {
            return;
        }
        // 正常页面记录
        if (customTitle == null || "".equals(customTitle)) {
            // 1. Reset Page Popup Seq
            pagePopupSeq = 0;
            // Clearing the key means a popup that repeats across a normal page starts a new record
            // instead of incrementing the old one.
            clearLastPageKey();
            // 2. Find Last Open Record; Record Current Open Record
            long startTimestamp = Clock.currentTimeSeconds();
            ValueHolder pageRecord = new ValueHolder();
            pageRecord.setSessionId(sessionId);
            pageRecord.setPageStartTime(startTimestamp);
            pageRecord.setPageName(pageSummary);
            resetPagePopupSeq();
            // pageSeq numbers normal pages and popupSeq numbers popups. Both run from the last
            // flush, because the close-out paths reset them.
            pageSeq++;
            pageRecord.setPageIndex(pageSeq);
            if (pageRecords.size() > 0) {
                // Opening a new page closes the previous normal page. It gets its duration, and
                // its name becomes this page's previousPage.
                ValueHolder openRecord = findOpenRecord();
                if (openRecord != null) {
                    // For example, with a new page at 1000, a previous start of 940 and pausedTime
                    // 10, the previous page gets 50. That page is not marked closed here; only a
                    // close-out sets that flag.
                    openRecord.setPageDuration(startTimestamp - openRecord.getPageStartTime() - pausedTime);
                    pageRecord.setPreviousPage(openRecord.getPageName());
                    // pausedTime is zeroed here so it is subtracted only once.
                    resetPausedTime();
                }
            }
            // 3. Add To Cache
            pageRecords.add(pageRecord);
        }
        // 弹窗/提示类页面记录
        else {
            // The key joins view and title so the same title on different views counts as a
            // different popup.
            String pageTrackId = pageSummary + customTitle;
            if (pageTrackId == null || "".equals(pageTrackId)) {
                return;
            }
            // If the same view and title pair repeats back to back, the count on the newest popup
            // record goes up and no new record is added. clearLastPageKey breaks this chain after
            // every flush and every normal page.
            if (lastPageKey.equals(pageTrackId)) {
                if (pageRecords.size() > 0) {
                    // No normal page can sit between the repeat and its original record, because
                    // recording a normal page clears lastPageKey. So the newest popup record is
                    // the one being repeated.
                    ValueHolder closeRecord = findClosedRecord();
                    if (closeRecord != null) {
                        closeRecord.setCount(closeRecord.getCount() + 1);
                    }
                }
            } else {
                long startTimestamp = Clock.currentTimeSeconds();
                ValueHolder pageRecord = new ValueHolder();
                pageRecord.setSessionId(sessionId);
                pageRecord.setPopupName(customTitle);
                pageRecord.setPageName(pageSummary);
                pageRecord.setPopupStartTime(startTimestamp);
                pageRecord.setCount(1);
                popupSeq++;
                pageRecord.setPopupIndex(popupSeq);
                pagePopupSeq++;
                pageRecord.setPagePopupIndex(pagePopupSeq);
                if (pageRecords.size() > 0) {
                    // This looks past normal pages to the newest popup since the last flush, so
                    // previousPopup can name a popup shown on an earlier page.
                    ValueHolder closeRecord = findClosedRecord();
                    if (closeRecord != null) {
                        // The new popup's previousPopup is the popupName of the popup recorded
                        // before it.
                        pageRecord.setPreviousPopup(closeRecord.getPopupName());
                    }
                }
                pageRecords.add(pageRecord);
            }
            // The key is stored in both branches, so a third identical call also counts as a
            // repeat.
            lastPageKey = pageTrackId;
        }
    }

    /**
     * This scans from the newest record to the oldest. A record whose popupName equals "" counts
     * as a normal page.
     */
    private ValueHolder findOpenRecord() {
        // Normal-page records never call setPopupName, so they match here only if ValueHolder's
        // default popupName is the empty string. It returns null for an empty list or when no
        // record matches.
        if (pageRecords != null && pageRecords.size() > 0) {
            for (int i = pageRecords.size() - 1; i >= 0; i--) {
                ValueHolder pageRecord = pageRecords.get(i);
                // 正常页面的开启
                if ("".equals(pageRecord.getPopupName())) {
                    return pageRecord;
                }
            }
        }
        return null;
    }

    /**
     * This scans from the newest record to the oldest. Any popupName other than "" counts as a
     * popup, including null.
     */
    private ValueHolder findClosedRecord() {
        // Returns the newest record that is not a normal page, or null when there is none.
        if (pageRecords != null && pageRecords.size() > 0) {
            for (int i = pageRecords.size() - 1; i >= 0; i--) {
                ValueHolder pageRecord = pageRecords.get(i);
                // 最近关闭页面
                if (!"".equals(pageRecord.getPopupName())) {
                    return pageRecord;
                }
            }
        }
        return null;
    }

    /**
     * Always called with pageRecords itself. The pending list is emptied before serialising, and
     * the copy keeps the same record objects, which are written one JSON object per record under
     * short keys.
     */
    private void flushRecords(ArrayList<ValueHolder> records) throws IOException, JSONException {
        if (cacheFile != null) {
            // The copy is what gets written, so clearing pageRecords on the next line does not
            // lose the records being serialised.
            ArrayList<ValueHolder> writes = (ArrayList<ValueHolder>) records.clone();
            pageRecords.clear();
            JSONArray array = new JSONArray();
            for (ValueHolder record : writes) {
                JSONObject json = new JSONObject();
                json.put("vna", record.getPopupName());
                json.put("vcc", record.getCount());
                json.put("vct", record.getPopupStartTime());
                json.put("vin", record.getPopupIndex());
                json.put("vis", record.getPagePopupIndex());
                json.put("sid", record.getSessionId());
                json.put("vlv", record.getPreviousPopup());
                json.put("ved", record.getPopupClosed());
                json.put("sna", record.getPageName());
                json.put("sin", record.getPageIndex());
                json.put("set", record.getPageStartTime());
                json.put("ssd", record.getPageDuration());
                json.put("sls", record.getPreviousPage());
                json.put("sed", record.getPageClosed());
                json.put("scm", record.getPageCrashReason());
                json.put("sch", record.getPageCrashed());
                json.put("vcm", record.getPopupCrashReason());
                json.put("vch", record.getPopupCrashed());
                array.put(json);
            }
            if (array.length() > 0) {
                String content = array.toString();
                // Each flush writes one JSON array string, which loadCachedRecords later parses as
                // one entry.
                CacheFileStore.write(cacheFile, content, true);
            }
            writes.clear();
        }
    }

    /**
     * 读取Java缓存文件
     */
    public JSONArray loadCachedRecords() throws IOException, JSONException {
        // Flattens every stored array into one array. For example, entries holding 2 and 3 objects
        // give 5. A malformed entry throws JSONException, and nothing is returned.
        JSONArray records = new JSONArray();
        ArrayList<String> caches = CacheFileStore.read(cacheFile);
        if (caches != null && caches.size() > 0) {
            for (int i = 0; i < caches.size(); i++) {
                JSONArray page = new JSONArray(caches.get(i));
                for (int j = 0; j < page.length(); j++) {
                    records.put(page.getJSONObject(j));
                }
            }
        }
        return records;
    }

    /**
     * 读取C++缓存文件
     */
    public JSONArray loadCppRecords() throws IOException, JSONException {
        // Returns null when tracking is off but an empty array when it is on and nothing is
        // cached, so callers must handle both. Each cached line must parse as one JSON object.
        if (AiolosConfig.pageTrackingEnabled) {
            JSONArray records = new JSONArray();
            ArrayList<String> caches = CrashManager.get().readByLineForJsonFromCppCache();
            if (caches != null && caches.size() > 0) {
                for (int i = 0; i < caches.size(); i++) {
                    records.put(new JSONObject(caches.get(i)));
                }
            }
            return records;
        }
        return null;
    }


    public void clearCache() throws IOException {
        // Before init sets cacheFile, this does nothing.
        if (cacheFile != null) {
            CacheFileStore.clear(cacheFile);
        }
    }

    /**
     * The lifecycle hooks have empty bodies; tracking reacts only to the listeners and to
     * recordViewActivating.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

}
