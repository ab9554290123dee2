/*
 * Keeps a single tracker that records app events in memory, appends them as JSON to a cache file
 * in the app's files directory, and sends a one-time activation report to a server. init must run
 * first, because the upload and file methods read the context and cache file it sets up. Each
 * addEvent puts the event in two lists: pendingEvents, which saveEvents or flushEvents writes out
 * and then empties, and events, which only removeEvent searches and shrinks. readEventsFromFile
 * and clearEventFile read back or empty what was written. checkAndUpload makes a GET to read a
 * server timestamp, then POSTs device and app info, and stops repeating once a success flag is
 * stored in prefs.
 */
package com.jalnoren.aiolos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件统计
 *
 */
class EventTracker {
    private Context context;

    /**
     * Events added but not yet written to the cache file; emptied after every write.
     */
    private CopyOnWriteArrayList<TrackEvent> pendingEvents;
    /**
     * Every added event, kept so removeEvent can take one back out; writing to the file does not
     * touch it.
     */
    private ArrayList<TrackEvent> events;

    private String appKey;
    private String channel;

    /**
     * Set from the "timestamp" header of the GET response and sent as "ntp"; null if the header is
     * missing.
     */
    private String serverTime;

    private String cacheFileName;

    /**
     * Null until init creates it; the write, read and clear methods skip the file while it is
     * null.
     */
    private File cacheFile;

    /**
     * Preference keys for the first-startup time (seconds) and for the flag that marks a
     * successful activation upload.
     */
    private String firstStartupKey;
    private String postActedKey;

    private EventTracker() {
        pendingEvents = new CopyOnWriteArrayList<>();
        events = new ArrayList<>();

        cacheFileName = "track.cache";
        firstStartupKey = "tracklogic_firststartup";
        postActedKey = "tracklogic_postActed";
    }

    /**
     * Returns the one instance held by EventTrackerHolder, which the JVM creates on first access.
     */
    public synchronized static EventTracker getInstance() {
        return EventTrackerHolder.INSTANCE;
    }

    /**
     * The file error is only printed; cacheFile is assigned before createNewFile is tried, so it
     * stays set even if creation throws.
     */
    public void init(Context context, String appKey, String channel) {
        this.context = context;
        this.appKey = appKey;
        this.channel = channel;

        try {
            createCacheFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when there is no network; any exception, including the crypto ones from the
     * upload, is printed, not thrown.
     */
    public void checkAndUpload() {
        try {
            boolean flag = NetworkUtils.isNetworkAvailable(context);
            if (!flag) {
                return;
            }
            reportActingData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same work as flushEvents: appends the pending events to the cache file and prints any
     * failure.
     */
    public void saveEvents() {
        try {
            writeEventsToFile();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flushEvents() {
        try {
            writeEventsToFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes straight to the upload without the network check that checkAndUpload does.
     */
    public void reportActingData() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        uploadActingData();
    }

    /**
     * Does nothing; no state is cleared.
     */
    public void reset() {
    }

    /**
     * The third argument becomes the package name; appCode and tcs stay null. sendTime is whole
     * seconds as a string.
     */
    public synchronized void addEvent(String eventName, String eventParam, String appCode) {
        try {
            String sendTime = Clock.currentTimeSeconds() + "";
            TrackEvent event = new TrackEvent();
            event.setEventName(eventName);
            event.setEventParam(eventParam);
            event.setSendTime(sendTime);
            event.setSpv(AiolosConfig.trackVersion);
            event.setPackageName(appCode);

            pendingEvents.add(event);

            events.add(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each "tcs" entry sets tcs; every other entry sets packageName to its key and appCode to its
     * value, so with several such entries the last one iterated wins. Example:
     * {"tcs":"x","com.a":"7"} gives tcs x, packageName com.a, appCode 7. A null or empty map
     * leaves all three null.
     */
    public synchronized void addEvent(String eventName, String eventParam, Map<String, String> appCode) {
        try {
            String sendTime = Clock.currentTimeSeconds() + "";
            TrackEvent event = new TrackEvent();
            event.setEventName(eventName);
            event.setEventParam(eventParam);
            event.setSendTime(sendTime);
            event.setSpv(AiolosConfig.trackVersion);

            if (appCode != null && appCode.size() > 0) {
                for (Map.Entry<String, String> entry : appCode.entrySet()) {
                    if ("tcs".equals(entry.getKey())) {
                        event.setTcs(entry.getValue());
                    } else {
                        event.setPackageName(entry.getKey());
                        event.setAppCode(entry.getValue());
                    }
                }
            }

            pendingEvents.add(event);

            events.add(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches from newest to oldest and matches on packageName only; eventName is not compared.
     * Returns null when nothing matches. packageName must not be null. The event stays in
     * pendingEvents and in the file.
     */
    public synchronized TrackEvent removeEvent(String packageName, String eventName) {
        TrackEvent event = null;
        if (events == null || events.size() <= 0) {
            return event;
        }
        int position = -1;
        for (int i = events.size() - 1; i >= 0; i--) {
            TrackEvent eventTemp = events.get(i);
            if (packageName.equals(eventTemp.getPackageName())) {
                event = eventTemp;
                position = i;
                break;
            }
        }
        if (position >= 0) {
            events.remove(position);
        }
        return event;
    }

    /**
     * Turns every pending event into one JSON object with short keys, puts them into one array,
     * and passes that array to CacheFileStore as a single string. readEventsFromFile expects one
     * such array per line.
     */
    private synchronized void writeEventsToFile() throws IOException, JSONException {
        // Writes nothing when no event is pending.
        if (pendingEvents == null || pendingEvents.size() <= 0) return;

        JSONArray array = new JSONArray();
        JSONObject jsonObject = null;
        TrackEvent event = null;
        String tcs;
        for (Iterator<TrackEvent> it = pendingEvents.iterator(); it.hasNext(); ) {
            event = it.next();
            jsonObject = new JSONObject();
            jsonObject.put("tr1", event.getEventName());
            jsonObject.put("tr2", event.getEventParam());
            jsonObject.put("stc", event.getSendTime());
            jsonObject.put("aim", event.getPackageName());
            jsonObject.put("aic", event.getAppCode());

            tcs = event.getTcs();
            // tcs is left out when it is null or empty, so events from the String overload carry
            // no "tcs" key.
            if (tcs != null && !"".equals(tcs)) {
                jsonObject.put("tcs", tcs);
            }
            jsonObject.put("spv", event.getSpv());
            array.put(jsonObject);
        }
        if (cacheFile != null && array != null) {
            CacheFileStore.write(cacheFile, array.toString(), true);
        }

        // addEvent waits on the same lock, so no event is added between writing and clearing.
        pendingEvents.clear();
    }

    /**
     * Joins the arrays of all lines into one. For example, the lines [a] and [b] become "[a,b]".
     * Returns null when the file is empty or missing.
     */
    public JSONArray readEventsFromFile() throws IOException, JSONException {
        String body = "";
        if (cacheFile != null) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                // Cuts the first and last character of each line, which are the array brackets.
                // Example: the line [{"tr1":"x"}] adds {"tr1":"x"}, and later lines are joined
                // with a comma.
                builder.append(builder.length() > 0 ? "," : "").append(readLine, 1, readLine.length() - 1);
            }
            reader.close();
            body = builder.toString();
        }
        JSONArray array = null;
        if (!"".equals(body)) {
            array = new JSONArray("[" + body + "]");
        }

        return array;
    }

    public void clearEventFile() throws IOException {
        if (cacheFile != null) {
            // Opening a FileWriter without append truncates the file, so the empty write leaves it
            // with zero length.
            FileWriter fileWriter = new FileWriter(cacheFile);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        }
    }

    /**
     * Does nothing if the file object already exists, so calling init again keeps the first file.
     */
    private void createCacheFile() throws IOException {
        if (cacheFile == null) {
            File dir = context.getFilesDir();
            cacheFile = new File(dir, cacheFileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        }
    }

    /**
     * Overwrites any earlier value on each call; uploadActingData sends the stored seconds as
     * "dac".
     */
    public void recordFirstStartup(Context context) {
        long firstStartup = Clock.currentTimeSeconds();
        AiolosPrefs.saveLong(context, firstStartupKey, firstStartup);
    }

    public boolean isPostActed(Context context) {
        return AiolosPrefs.getBoolean(context, postActedKey, false);
    }

    /**
     * Skips everything once the flag is true. The URL is built by decrypting the stored base and
     * adding a fixed path. Failures of the GET are ignored, so nothing is sent and the next call
     * tries again.
     */
    private void uploadActingData() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        boolean actedStatus = AiolosPrefs.getBoolean(context, postActedKey, false);
        if (actedStatus) {
            // 已经上传成功了，不重复上传
            return;
        }
        // The inner decrypt produces the key used to decrypt the configured base URL.
        String url_first = AesHelper.decrypt(AiolosConfig.baseUrl, AesHelper.decrypt("PtRYi3sp7TOR69UrKEIicA=="));
        String url_second = "/index.php/Api/Log/revice";
        String url = url_first + url_second;
        HttpRequester.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Headers headers = response.headers();
                    serverTime = headers.get("timestamp");

                    //获取aim，即当前应用包名
                    String aim = context.getPackageName();

                    //获取aiv，当前应用版本号信息
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(aim, 0);
                    String aiv = packageInfo.versionName;

                    //获取dac
                    long dac = AiolosPrefs.getLong(context, firstStartupKey, 0);
                    String ac = dac + "";

                    //获取did
                    String did = AiolosConfig.deviceId;

                    //获取sve
                    String sve = "8.3";

                    //获取dvt
                    String dvt = AiolosConfig.deviceType;

                    //获取ntp
                    String ntp = serverTime;

                    JSONObject jsonObject = new JSONObject();

                    //baseInfo
                    jsonObject.put("aim", aim);
                    jsonObject.put("aiv", aiv);
                    jsonObject.put("dac", ac);
                    jsonObject.put("did", did);
                    jsonObject.put("sve", sve);
                    jsonObject.put("dvt", dvt);
                    jsonObject.put("ntp", ntp);
                    // The payload holds app and device info only; none of the cached events are
                    // included.
                    jsonObject.put("type", "2");

                    String acting = jsonObject.toString();
                    if (AiolosCore.getInstance().isDebug()) {
                        Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】acting data：" + acting);
                    }

                    if (acting == null || "".equals(acting)) return;

                    String receiveToken = CryptoUtils.decryptToken();


                    // Encrypts the JSON with the decrypted token, passes that through
                    // AesDecryptor.decrypt, and sends the result as the "data" form field.
                    String passCode = AesDecryptor.decrypt(AesEncryptor.encrypt(acting, receiveToken));

                    Map<String, String> params = new HashMap<>();
                    params.put("data", passCode);

                    // POSTs to the same URL that the GET used, with the tag "8.3".
                    HttpRequester.getInstance().postWithTag(url, params, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response != null && response.isSuccessful()) {
                                try {
                                    String body = response.body().string();
                                    JSONObject jsonObject = new JSONObject(body);
                                    String status = jsonObject.getString("status");
                                    // Only a status of "1" sets the flag. Any other status, an
                                    // unsuccessful response, a missing status or a failed request
                                    // leaves it false, so the next checkAndUpload repeats both
                                    // requests.
                                    if ("1".equals(status)) {
                                        AiolosPrefs.saveBoolean(context, postActedKey, true);
                                        if (AiolosCore.getInstance().isDebug()) {
                                            Log.e("com.jalnoren.aiolos", "【jalnoren-aiolos】ac upload success!");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, "8.3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holder class, so the instance is built only when getInstance first reads INSTANCE.
     */
    private static class EventTrackerHolder {
        private static final EventTracker INSTANCE = new EventTracker();
    }
}
