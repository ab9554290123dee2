/*
 * Singleton that holds events between recording and upload. logEvent and endEvent add records to
 * an in-memory list, and flushEvents appends each one as a JSON line to event.cache. readEvents
 * returns those lines and clearCache empties the file. Timed events wait in a map keyed by event
 * id until endEvent stamps their duration. init must run first, because every flush, read and
 * clear uses the file it sets.
 */
package com.jalnoren.aiolos;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * 事件缓存：新事件先留在内存，刷新时逐行写入缓存文件，上报成功后清空
 */
class EventCache {

    private File cacheFile;

    /**
     * Copy-on-write, so recording threads can add while a flush walks its own snapshot.
     */
    private final CopyOnWriteArrayList<EventRecord> pendingEvents = new CopyOnWriteArrayList<>();

    // 计时中的事件
    private final Map<String, EventRecord> timers = new HashMap<>();

    private static class SingletonHolder {
        private static final EventCache instance = new EventCache();
    }

    private EventCache() {
    }

    public static synchronized EventCache getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context, String appKey, String channel) throws IOException {
        cacheFile = CacheFileStore.getCacheFile(context, "event.cache");
    }

    public void logEvent(String eventId) {
        logEvent(eventId, "", "");
    }

    public void logEvent(String eventId, String arg1, String arg2) {
        // Type "1" marks a plain event; startEvent uses "2" for timed ones.
        addEvent(createRecord(eventId, arg1, arg2, "1"));
    }

    /**
     * 开始计时事件，endEvent 时记录
     */
    public synchronized void startEvent(String eventId, String arg1, String arg2) {
        // A second start with the same id replaces the first, so only the latest start is timed.
        timers.put(eventId, createRecord(eventId, arg1, arg2, "2"));
    }

    public synchronized void endEvent(String eventId) {
        // An id with no running timer is ignored.
        EventRecord record = timers.remove(eventId);
        if (record != null) {
            // Measured from record creation: started at 100 s and ended at 130 s gives 30.
            record.setEventDuration(Clock.currentTimeSeconds() - record.getEventTime());
            addEvent(record);
        }
    }

    public void endEventAndFlush(String eventId) {
        endEvent(eventId);
        flushEvents();
    }

    public synchronized void resetTimers() {
        timers.clear();
    }

    public void addEvent(EventRecord record) {
        pendingEvents.add(record);
    }

    public void flushEvents() {
        try {
            flushPendingEvents();
        } catch (Exception e) {
            // Errors are only printed. Records not yet written stay in the list for the next
            // flush.
            e.printStackTrace();
        }
    }

    public void onCleared() {
        flushEvents();
    }

    public void onFlushed() {
        flushEvents();
    }

    /**
     * 内存中的事件写入缓存文件
     */
    public void flushPendingEvents() throws IOException, JSONException {
        // Each record is removed only after its line is written, so if a write fails, that record
        // and the later ones stay pending. Removing during the loop is allowed because the
        // iterator walks a snapshot. remove matches by identity because EventRecord has no equals.
        for (EventRecord record : pendingEvents) {
            CacheFileStore.write(cacheFile, record.toJson().toString(), true);
            pendingEvents.remove(record);
        }
    }

    /**
     * 缓存文件中的事件（JSON 字符串）
     */
    public List<String> readEvents() throws IOException {
        return CacheFileStore.read(cacheFile);
    }

    public void clearCache() throws IOException {
        CacheFileStore.clear(cacheFile);
    }

    private EventRecord createRecord(String eventId, String arg1, String arg2, String type) {
        EventRecord record = new EventRecord();
        record.setEventId(eventId);
        record.setEventValue(arg1);
        record.setEventExtra(arg2);
        // The session id is read when the record is made, so a timed event keeps the session in
        // which it started.
        record.setEventUid(AiolosConfig.sessionId);
        record.setEventType(type);
        record.setAppVersion(AiolosConfig.appVersion);
        return record;
    }
}
