/*
 * Tracks how long the app stays in use, sends that time as session events, and uploads cached
 * analytics data to a remote server. refreshSession opens or resumes a session on entry.
 * pauseTracking, saveSessionDuration, onExit and startUploadThread each close the current segment:
 * they add the elapsed seconds to a persisted total, notify registered listeners and, once per
 * refresh, queue a type-10 event through EventCache. The fields startTime, currentTime, sessionId,
 * initialized and sessionInfo are shared across these calls, so refreshSession must run before the
 * closing calls for their durations to mean anything. init or attach must supply a Context first,
 * because the preference reads and network checks use it. uploadData fetches a server timestamp,
 * posts one encrypted JSON body built from the event cache and several other trackers' caches, and
 * clears those caches when the server answers with status "1".
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AiolosManager {

    /**
     * Pending session record. refreshSession creates it when null, and the first closing call
     * fills it, sends it and sets it back to null, so one refresh yields at most one duration
     * event.
     */
    private SessionInfo sessionInfo;

    /**
     * Holds the values that buildAndSendReport copies into a type-10 EventRecord; enabled must be
     * true or that method sends nothing.
     */
    class SessionInfo {
        private String appId;
        private long startTime;
        private long duration;
        private boolean enabled;
        private String sessionId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Receives the previous run's accumulated use duration when a new session starts, but only if
     * that stored total is above zero.
     */
    private IGetAppLastUseDurationListener lastUseDurationListener;

    /**
     * Second at which the current segment began; set on the first refresh and again on each
     * refresh that follows a recorded pause.
     */
    private long startTime;
    /**
     * Second of the last pause or exit; 0 means no pending pause, which tells refreshSession there
     * is no gap to measure.
     */
    private long currentTime;
    /**
     * Gap in seconds between the last pause and the current refresh; it is compared with the
     * session timeout and passed to notifyListeners.
     */
    private long duration;
    /**
     * Second of the most recent refreshSession call.
     */
    private long lastUploadTime;


    // 保存应用本次使用的时长key
    private String LAST_USE_DURATION_KEY = "aiolos_last_use_duration";

    private String SEND_TIME_KEY = "eventlogic_sendtime";


    private String channel;
    private String appKey;
    private Context context;

    /**
     * Stays "0" until refreshSession assigns a UUID, and is set back to "0" when a gap exceeds the
     * timeout.
     */
    private String sessionId = "0";
    /**
     * 监听session刷新，监听某个事件
     */
    private Map<String, EventListener> listeners = new HashMap<String, EventListener>();
    /**
     * When true, the next refreshSession starts a new session; init and a timed-out gap set it,
     * and the end of each refresh clears it.
     */
    private boolean initialized;


    /**
     * The holder class is initialized on first access, so the single instance, and with it
     * exitHandler, is built on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AiolosManager INSTANCE = new AiolosManager();
    }

    private AiolosManager() {
    }

    public static synchronized AiolosManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores the Context, key and channel and sets initialized, so the first refreshSession after
     * this call creates a new session id and records the start event.
     */
    public void init(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;

        this.initialized = true;

    }

    /**
     * Called on each entry to the app. Example with the default 30-second timeout: paused at 1000
     * and refreshed at 1040, the gap is 40, so the old id is dropped and a new UUID session
     * begins; refreshed at 1020 instead, the gap is 20, the id is kept and startTime moves to
     * 1020.
     */
    public void refreshSession() {
        lastUploadTime = Clock.currentTimeSeconds();

        // currentTime is nonzero only after a closing call recorded a pause, so the gap is
        // measured only on a resume.
        if (currentTime != 0) {
            startTime = lastUploadTime;
            duration = startTime - currentTime;
            // Report mode "3" allows a gap of 30 * 60 = 1800 seconds before a new session starts;
            // every other mode allows 30.
            long sessionTimeout = "3".equals(AiolosConfig.reportMode) ? 30 * 60 : 30;
            if (duration > sessionTimeout) {
                // 重置标记session重置的值, 重置本次session的时间
                sessionId = "0";
                initialized = true;
            }
        }


        // On a new session the local duration below shadows the field: it is the total stored by
        // earlier closing calls, handed to the listener and then zeroed so it is reported only
        // once.
        if (initialized) {
            // 每次session刷新的时候，都生成一个新的session id
            sessionId = UUID.randomUUID() + "";

            // Published through AiolosConfig so that code outside this class can read the current
            // session id.
            AiolosConfig.sessionId = sessionId;

            // 上报启动事件
            Aiolos.getInstance().recordEvent("app-83453d9998a24a0f821b456ecb907b78");

            // 手动刷新缓存的事件
            try {
                EventCache.getInstance().flushPendingEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 通知上一次使用的时长
            long duration = AiolosPrefs.getLong(context, LAST_USE_DURATION_KEY, 0L);
            if (duration > 0 && lastUseDurationListener != null) {// 更新停留时长
                lastUseDurationListener.receive(duration);
            }

            // 将sessionDuration清零
            if (duration > 0) {
                // The write is skipped when the stored total is already zero or below.
                AiolosPrefs.saveLong(context, LAST_USE_DURATION_KEY, 0);
            }
        }

        // startTime is still 0 only on the very first refresh, because the resume branch above
        // sets it in later ones.
        if (startTime == 0) {

            startTime = lastUploadTime;
        }

        if (sessionInfo == null) {
            sessionInfo = new SessionInfo();
        }

        // 首次进入时通知监听者
        if (ActiveCounter.isFirstEntry(context)) {
            // Here duration is the field, the resume gap, not the stored total from the block
            // above; initialized is still true when this refresh began a new session.
            notifyListeners(duration);
        }
        // Cleared last so that notifyListeners above still sees whether this refresh began a new
        // session.
        initialized = false;
    }

    /**
     * Closes the segment only when ActiveCounter reports the app inactive; otherwise currentTime
     * stays 0, so the next refresh is not treated as a resume.
     */
    public void pauseTracking() {
        currentTime = 0L;
        if (!ActiveCounter.isActive(context)) {//失活状态
            try {
                currentTime = Clock.currentTimeSeconds();
                // 计算时长
                long duration = currentTime - startTime;
                dispatchDuration(duration);
                // 更新本次session的时长
                long localDuration = AiolosPrefs.getLong(context, LAST_USE_DURATION_KEY, 0L) + duration;
                // Adds to the persisted total: a stored 120 plus a 45-second segment saves 165,
                // which the next new session reads and clears.
                AiolosPrefs.saveLong(context, LAST_USE_DURATION_KEY, localDuration);

                // The session event is queued only by the first closing call after a refresh,
                // because sessionInfo is set to null right after sending.
                if (sessionInfo != null) {
                    sessionInfo.setStartTime(startTime);
                    sessionInfo.setSessionId(sessionId);
                    sessionInfo.setAppId("app-234e475b42244c488f7b7c6c6a16dc6c");
                    sessionInfo.setDuration(duration);
                    // 根据session的时长，判断是否上报参数（在需要上报的时候标记上报）
                    maybeReport(duration);
                    // 上报session的时长参数
                    sessionInfo.setEnabled(true);
                    buildAndSendReport();
                    // 重置session信息，以便下次收集
                    sessionInfo = null;
                }

                // 上报历史数据
                uploadData(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Does the same bookkeeping as pauseTracking but without the inactivity check or any upload,
     * and listeners get onTimeUpdate instead of onStateChange.
     */
    public void saveSessionDuration() {
        currentTime = Clock.currentTimeSeconds();
        // 计算时长
        long duration = currentTime - startTime;
        dispatchSessionTime(duration);
        // 更新本次session的时长
        long localDuration = AiolosPrefs.getLong(context, LAST_USE_DURATION_KEY, 0L) + duration;
        AiolosPrefs.saveLong(context, LAST_USE_DURATION_KEY, localDuration);
        if (sessionInfo != null) {
            sessionInfo.setStartTime(startTime);
            sessionInfo.setSessionId(sessionId);
            sessionInfo.setAppId("app-234e475b42244c488f7b7c6c6a16dc6c");
            sessionInfo.setDuration(duration);
            // 根据session的时长，判断是否上报参数（在需要上报的时候标记上报）
            maybeReport(duration);
            // 上报session的时长参数
            sessionInfo.setEnabled(true);
            buildAndSendReport();
            // 重置session信息，以便下次收集
            sessionInfo = null;
        }
    }

    /**
     * 退出 app 时，如果有网络连接情况，那么立即上报数据
     * 如果没有网络，那么直接退出
     */
    public void onExit(IOnExitListener listener) {
        try {
            currentTime = Clock.currentTimeSeconds();
            // 计算时长
            long duration = currentTime - startTime;
            dispatchSessionTime(duration);
            // 更新本次session的时长
            long localDuration = AiolosPrefs.getLong(context, LAST_USE_DURATION_KEY, 0L) + duration;
            AiolosPrefs.saveLong(context, LAST_USE_DURATION_KEY, localDuration);
            if (sessionInfo != null) {
                sessionInfo.setStartTime(startTime);
                sessionInfo.setSessionId(sessionId);
                sessionInfo.setAppId("app-234e475b42244c488f7b7c6c6a16dc6c");
                sessionInfo.setDuration(duration);
                // 根据session的时长，判断是否上报参数（在需要上报的时候标记上报）
                maybeReport(duration);
                // 上报session的时长参数
                sessionInfo.setEnabled(true);
                buildAndSendReport();
                // 重置session信息，以便下次收集
                sessionInfo = null;
            }

            // Kept in a field because uploadData's callbacks and exitHandler call it later.
            exitListener = listener;
            // 上报历史数据
            if (NetworkUtils.isNetworkAvailable(context)
                    && RemoteAreaConfig.getInstance().hasCountry()
                    && IdentityManager.getInstance().hasDeviceId()) {
                // With status 3, uploadData calls the listener when the post fails or succeeds
                // with status "1". It also schedules exitHandler to call the listener after 3000
                // ms, whatever the response.
                uploadData(3);
            } else {
                // Without network, a country or a device id, no upload is tried and the listener
                // is called at once.
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IOnExitListener exitListener;

    /**
     * Created together with the singleton, so it uses the Looper of the thread that first called
     * getInstance; each message it receives calls the exit listener.
     */
    private Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (exitListener != null) {
                exitListener.onExit();
            }
            return false;
        }
    });


    /**
     * Works like saveSessionDuration but without maybeReport. It then uploads on a new background
     * thread with status 4, so CrashManager's defaultUnCaughtExceptionHandler is called when the
     * post fails or succeeds with status "1".
     */
    public void startUploadThread() {
        currentTime = Clock.currentTimeSeconds();
        // 计算时长
        long duration = currentTime - startTime;
        dispatchSessionTime(duration);
        // 更新本次session的时长
        long localDuration = AiolosPrefs.getLong(context, LAST_USE_DURATION_KEY, 0L) + duration;
        AiolosPrefs.saveLong(context, LAST_USE_DURATION_KEY, localDuration);
        if (sessionInfo != null) {
            sessionInfo.setStartTime(startTime);
            sessionInfo.setSessionId(sessionId);
            sessionInfo.setAppId("app-234e475b42244c488f7b7c6c6a16dc6c");
            sessionInfo.setDuration(duration);
            // 上报session的时长参数
            sessionInfo.setEnabled(true);
            buildAndSendReport();
            // 重置session信息，以便下次收集
            sessionInfo = null;
        }

        // The thread checks uploadData's own preconditions again; exceptions thrown on it are
        // printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上报历史数据
                if (NetworkUtils.isNetworkAvailable(context)
                        && RemoteAreaConfig.getInstance().hasCountry()
                        && IdentityManager.getInstance().hasDeviceId()) {
                    try {
                        uploadData(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Passes the initialized flag and the current session id, so a listener can tell a fresh
     * session from a resumed one; listeners are called in HashMap order, which is unspecified.
     */
    public void notifyListeners(long duration) {
        if (listeners != null && listeners.size() > 0) {
            Set<Map.Entry<String, EventListener>> entries = listeners.entrySet();
            for (Map.Entry<String, EventListener> entry : entries) {
                EventListener listener = entry.getValue();
                listener.onStateChangeWithTag(initialized, duration, sessionId);
            }
        }
    }

    /**
     * Called from pauseTracking, after refreshSession has cleared initialized, so listeners
     * normally receive false here.
     */
    public void dispatchDuration(long duration) {
        if (listeners != null && listeners.size() > 0) {
            Set<Map.Entry<String, EventListener>> entries = listeners.entrySet();
            for (Map.Entry<String, EventListener> entry : entries) {
                EventListener listener = entry.getValue();
                listener.onStateChange(initialized, duration);
            }
        }
    }

    /**
     * 通知 session 时长
     */
    private void dispatchSessionTime(long duration) {
        // Sends only the elapsed seconds, with no session flag or id.
        if (listeners != null && listeners.size() > 0) {
            Set<Map.Entry<String, EventListener>> entries = listeners.entrySet();
            for (Map.Entry<String, EventListener> entry : entries) {
                EventListener listener = entry.getValue();
                listener.onTimeUpdate(duration);
            }
        }
    }


    /**
     * A later call replaces the earlier listener, and null turns the callback off.
     */
    public void setLastUseDurationListener(IGetAppLastUseDurationListener lastUseDurationListener) {
        this.lastUseDurationListener = lastUseDurationListener;
    }

    /**
     * 注册 session 监听
     */
    public void registerListener(EventListener listener) {
        // Keyed by class name, so registering a second instance of the same class replaces the
        // first one.
        String key = listener.getClass().getName();
        listeners.put(key, listener);
    }

    /**
     * Builds one type-10 event from sessionInfo. The event id comes from appId, the value from the
     * start second, the uid from the session id and the extra from the duration; for example,
     * start 1000 and duration 45 give value "1000" and extra "45".
     */
    private void buildAndSendReport() {
        if (sessionInfo == null || !sessionInfo.isEnabled()) {
            return;
        }
        EventRecord record = new EventRecord();

        record.setEventId(sessionInfo.getAppId());
        record.setEventValue(sessionInfo.getStartTime() + "");
        record.setEventUid(sessionInfo.getSessionId());
        record.setEventExtra(sessionInfo.getDuration() + "");


        record.setEventType("10");
        record.setAppVersion(AiolosConfig.appVersion);

        // Added and then flushed at once, as refreshSession does for the start event; a flush
        // failure is printed and ignored.
        EventCache.getInstance().addEvent(record);

        // 手动刷新缓存的事件
        try {
            EventCache.getInstance().flushPendingEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Separate from SessionInfo.enabled: this flag only gates maybeReport, and only attach sets
     * it.
     */
    private boolean enabled;

    /**
     * Alternative to init that sets only the Context and turns on the ten-second marker; it does
     * not set initialized.
     */
    public void attach(Context context) {
        this.context = context;
        enabled = true;
    }


    /**
     * The first segment longer than 10 seconds writes "1" under tenKey, where it stays until
     * overwritten and is sent in the payload as "ten"; a segment of exactly 10 seconds does not
     * count.
     */
    private void maybeReport(long duration) {
        if (enabled && duration > 10) {
            AiolosPrefs.saveString(context, tenKey, "1");
        }
    }

    /**
     * 上报数据
     */
    public void uploadData(int status) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // Returns silently when any precondition fails, so no status 3 or 4 callback runs from
        // here, and for status 3 the delayed exit message is not scheduled either.
        if (!NetworkUtils.isNetworkAvailable(context) || !RemoteAreaConfig.getInstance().hasCountry()
                || !IdentityManager.getInstance().hasDeviceId()) {
            return;
        }
        // 1、先请求服务器接口，获取服务器时间戳
        final String get_server_timestamp = AesHelper.decrypt(AiolosConfig.apiHost, AesHelper.decryptKey("PtRYi3sp7TOR69UrKEIicA==")) + "/index.php/Api/Log/revice";
        // Step one is a GET to the decrypted host plus a fixed path, and the data post below goes
        // to the same URL; a failed GET does nothing further.
        HttpRequester.getInstance().get(get_server_timestamp, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 2、获取第一次请求，需要用到的参数
                    // 2.1、获取服务器时间戳
                    Headers headers = response.headers();
                    // Stored in a field that buildPayload sends as "ntp"; it is null if the
                    // response has no such header.
                    serverTimestamp = headers.get("timestamp");
                    // 2.3、拼接从缓存取出的所有未上报的数据
                    List<String> dataCache = EventCache.getInstance().readEvents();
                    // With no cached events nothing is posted, even if other trackers hold data,
                    // and the status 3 and 4 callbacks below do not run.
                    if (dataCache != null && dataCache.size() > 0) {
                        // 请求第二个接口，提交数据
                        AppInfo app = AppInfoFactory.getInstance().createAppInfo();
                        DeviceInfo deviceInfo = NetInfoProvider.getInstance().getDeviceInfo();
                        ReportPayload payload = new ReportPayload();
                        payload.setAppInfo(app);
                        payload.setDeviceInfo(deviceInfo);
                        payload.setEvents(dataCache);

                        // Any exception while building or encrypting, such as a cached event
                        // string that is not valid JSON, reaches the outer catch and ends this
                        // upload with nothing cleared.
                        String encryptToken = buildEncryptedBody(payload);

                        Map<String, String> params = new HashMap<>();
                        params.put("data", encryptToken);
                        // Sent as a single "data" form field and tagged "8.3", the same value that
                        // goes into the payload as "sve".
                        HttpRequester.getInstance().postWithTag(get_server_timestamp, params, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // 上传失败，这时应该继续退出app
                                if (status == 3) {
                                    // A failed post still finishes the status 3 or 4 path; status
                                    // 2 simply drops the attempt and keeps every cache for the
                                    // next upload.
                                    if (exitListener != null) {
                                        exitListener.onExit();
                                    }
                                } else if (status == 4) {
                                    CrashManager.get().defaultUnCaughtExceptionHandler();
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                if (response != null && response.isSuccessful()) {
                                    try {
                                        String string = response.body().string();
                                        JSONObject jo = new JSONObject(string);
                                        String code = jo.getString("status");
                                        // Only status "1" clears the caches. Any other code, a
                                        // non-2xx response or a body that cannot be parsed keeps
                                        // all caches and, for status 3 and 4, skips the callbacks
                                        // below.
                                        if ("1".equals(code)) {//success
                                            // Clears the event cache and the caches of the other
                                            // trackers that buildPayload read from.
                                            EventCache.getInstance().clearCache();

                                            ModuleLogic.getInstance().clearCache();

                                            EventTracker.getInstance().clearEventFile();

                                            TrackReporter.getInstance().clearCachedRecords();

                                            PageTracker.getInstance().clearCache();

                                            if (AiolosCore.getInstance().isDebug()) {
                                                Log.e("com.ralbetec.jalnoren", "\u3010babybus-aiolos\u3011upload success!");
                                            }

                                            if (status == 3) {
                                                if (exitListener != null) {
                                                    exitListener.onExit();
                                                }
                                            } else if (status == 4) {
                                                CrashManager.get().defaultUnCaughtExceptionHandler();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, "8.3");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Scheduled right after the asynchronous GET starts, so the exit listener is called after
        // 3000 ms whether or not the upload has finished, in addition to any call from the
        // callbacks above.
        if (status == 3) {
            if (exitHandler != null) {
                exitHandler.sendMessageDelayed(new Message(), 3000);
            }
        }
    }

    /**
     * Shared between the GET callback and buildPayload; each upload overwrites it and nothing
     * resets it.
     */
    private String serverTimestamp;

    /**
     * Takes the JSON from buildPayload, logs it in debug mode, and runs it through AesEncryptor,
     * with the key from CryptoUtils.decryptToken(), and then AesDecryptor; the returned string
     * becomes the "data" form value.
     */
    private String buildEncryptedBody(ReportPayload payload) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {

        JSONObject j = buildPayload(payload);
        if (AiolosCore.getInstance().isDebug()) {
            Log.e("com.jalnoren.aiolos", "\u3010babybus-aiolos\u3011j:" + j.toString());
        }
        String encryptedBody = AesEncryptor.encrypt(j.toString(), CryptoUtils.decryptToken());

        return AesDecryptor.decrypt(encryptedBody);
    }

    /**
     * The first fields depend on AiolosConfig.reportMode: "2" adds the device identifiers, but
     * only when collectDeviceIds is true, "3" adds the game id, and other modes add neither. The
     * app, device, area and profile fields after that are added in every mode.
     */
    private JSONObject buildPayload(ReportPayload payload) throws IOException, JSONException {
        AppInfo app = payload.getAppInfo();
        DeviceInfo deviceInfo = payload.getDeviceInfo();
        List<String> dataCache = payload.getEvents();

        JSONObject j = new JSONObject();
        if (AiolosConfig.reportMode.equals("2")) {
            if (AiolosConfig.collectDeviceIds) {
                j.put("ime", deviceInfo.getImei());
                j.put("mac", deviceInfo.getMac());
                j.put("aid", deviceInfo.getAndroidId());
                j.put("bti", deviceInfo.getBuildTime());
            }
        } else if (AiolosConfig.reportMode.equals("3")) {
            j.put("gid", AiolosConfig.gameId);
        }

        // app info
        j.put("aky", app.getAppKey());
        // device info
        j.put("did", deviceInfo.getDeviceId());
        j.put("bid", deviceInfo.getBrandId());
        j.put("dtp", deviceInfo.getDeviceType());
        j.put("dbr", deviceInfo.getDeviceBrand());
        j.put("dla", deviceInfo.getLanguage());
        j.put("dre", deviceInfo.getResolution());
        j.put("dve", deviceInfo.getOsVersion());
        j.put("dvt", deviceInfo.getDeviceModel());
        // sdk info
        j.put("apk", app.getSdkName());
        j.put("ave", app.getSdkVersion());
        j.put("ach", app.getChannel());

        j.put("ctr", RemoteAreaConfig.getInstance().getCountry());

        j.put("pro", RemoteAreaConfig.getInstance().getProvince());
        j.put("cty", RemoteAreaConfig.getInstance().getCity());

        j.put("car", RemoteAreaConfig.getInstance().getCarrier());

        JSONObject jsonObject;
        // 添加数据
        JSONArray data = new JSONArray();
        // Each cached entry is a JSON object string, and a single malformed entry throws and stops
        // the whole payload.
        if (dataCache != null && dataCache.size() > 0) {
            for (int i = 0; i < dataCache.size(); i++) {
                String s = dataCache.get(i);
                jsonObject = new JSONObject(s);
                data.put(jsonObject);
            }
        }
        j.put("data", data);
        // Module data is nested as an object with a "data" array under "parent", unlike the other
        // sections, which are arrays at the top level.
        JSONArray parent = ModuleLogic.getInstance().readCache();
        if (parent != null) {
            JSONObject p = new JSONObject();
            p.put("data", parent);
            j.put("parent", p);
        }

        // flow is added whenever it is non-null, even if empty, while utm, page and crash are
        // added only when non-empty.
        JSONArray flow = EventTracker.getInstance().readEventsFromFile();
        if (flow != null) {
            j.put("flow", flow);
        }

        JSONArray utm = TrackReporter.getInstance().readCachedRecords();
        if (utm != null && utm.length() > 0){
            j.put("utm", utm);
        }

        // Each track entry becomes a top-level key, and put replaces an existing key, so a track
        // key such as "did" would overwrite the value set above.
        Map<String, String> track = TrackReporter.getInstance().buildReportParams();
        if (track != null && track.size() > 0) {
            Set<Map.Entry<String, String>> entries = track.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                j.put(key, value);
            }
        }

        JSONArray page_information = PageTracker.getInstance().loadCachedRecords();
        if (page_information != null && page_information.length() > 0) {
            j.put("page", page_information);
        }

        JSONArray crash = PageTracker.getInstance().loadCppRecords();
        if (crash != null && crash.length() > 0) {
            j.put("crash", crash);
        }


        // Profile values saved by applyConfig and maybeReport; each is sent as "" when it was
        // never set or has been cleared.
        j.put("yea", AiolosPrefs.getString(context, yearKey, ""));

        j.put("mon", AiolosPrefs.getString(context, monthKey, ""));

        j.put("bsx", AiolosPrefs.getString(context, bsxKey, ""));

        j.put("bag", AiolosPrefs.getString(context, bagKey, ""));
        j.put("tag", AiolosPrefs.getString(context, tagKey, ""));

        j.put("ten", AiolosPrefs.getString(context, tenKey, ""));
        j.put("uct", AiolosPrefs.getString(context, uctKey, ""));

        // org.json's put with a null value removes the key, so "ntp" is left out when the
        // timestamp header was absent.
        j.put("ntp", serverTimestamp);
        j.put("sve", "8.3");
        return j;
    }


    /**
     * 按类型保存配置值，tag 以分号拼接并去重
     */
    public void applyConfig(String type, String value) {
        // A null or empty value clears the setting.
        if (value == null || "".equals(value)) {
            clearConfig(type);
            return;
        }
        // Trimming happens after the empty check, so a value made only of spaces becomes "" and is
        // stored instead of being passed to clearConfig.
        value = value.trim();
        // Types other than bym, bsx, bag, uct and tag are ignored.
        switch (type) {
            case "bym":
                // "12-3" stores year "12" and month "3". Parts after the second are ignored, and a
                // value with no dash stores nothing and keeps the old pair.
                String[] bym = value.split("-");
                if (bym.length > 1) {

                    String year = bym[0];
                    String month = bym[1];

                    AiolosPrefs.saveString(context, yearKey, year);
                    AiolosPrefs.saveString(context, monthKey, month);
                }

                break;
            case "bsx":
                AiolosPrefs.saveString(context, bsxKey, value);
                break;
            case "bag":
                AiolosPrefs.saveString(context, bagKey, value);
                break;

            case "uct":
                AiolosPrefs.saveString(context, uctKey, value);
                break;
            case "tag":
                // Tags build a ";"-terminated list without duplicates: with "a;b;" stored, adding
                // "b" changes nothing and adding "c" saves "a;b;c;".
                String tag = AiolosPrefs.getString(context, tagKey, "");
                // With nothing stored yet, the value is saved followed by ";" and no duplicate
                // check is made.
                if (tag == null || "".equals(tag)) {
                    tag = tag + value + ";";
                    AiolosPrefs.saveString(context, tagKey, tag);
                    break;
                }
                String[] tags = tag.split(";");
                if (tags.length > 0) {
                    boolean hasTag = false;
                    for (String s : tags) {
                        // Matching is exact and case-sensitive, against the trimmed value.
                        if (s.equals(value)) {
                            hasTag = true;
                        }
                    }
                    if (!hasTag) {
                        tag = tag + value + ";";//xx;xxx;
                        AiolosPrefs.saveString(context, tagKey, tag);
                    }
                }
                break;

        }
    }

    /**
     * base_u_y;base_u_m;base_u_s;base_u_g;base_u_t;base_u_n;base_u_c
     * yea, mon, bsx, bag, tag, ten, uct
     */

    public void clearConfig(String key) {
        // Writes "" instead of removing the preference. The ten marker under tenKey is not cleared
        // here, and unknown keys are ignored.
        switch (key) {
            case "bym":
                AiolosPrefs.saveString(context, yearKey, "");
                AiolosPrefs.saveString(context, monthKey, "");
                break;
            case "bsx":
                AiolosPrefs.saveString(context, bsxKey, "");
                break;
            case "bag":
                AiolosPrefs.saveString(context, bagKey, "");
                break;
            case "tag":
                AiolosPrefs.saveString(context, tagKey, "");
                break;
            case "uct":
                AiolosPrefs.saveString(context, uctKey, "");
                break;
        }
    }

    /**
     * Preference keys for the profile values. buildPayload reads each of them, and applyConfig and
     * clearConfig write all of them except tenKey.
     */
    private String yearKey = "base_u_y";
    private String monthKey = "base_u_m";

    private String bsxKey = "base_u_s";

    private String bagKey = "base_u_g";

    private String tagKey = "base_u_t";

    /**
     * Written only by maybeReport.
     */
    private String tenKey = "base_u_n";

    private String uctKey = "base_u_c";


    public void reset() {

    }
}
