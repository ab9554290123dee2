package com.jalnoren.aiolos;

/**
 * session 状态监听
 */
interface EventListener {

    /**
     * 回到前台时调用
     *
     * @param newSession 是否开始了新的 session
     * @param pausedTime 在后台停留的时长（s）
     * @param sessionId  当前 session id
     */
    void onStateChangeWithTag(boolean newSession, long pausedTime, String sessionId);

    /**
     * 退出等结束 session 时，本次时长（s）
     */
    void onTimeUpdate(long duration);

    /**
     * 全部页面不可见时，本次时长（s）
     */
    void onStateChange(boolean newSession, long duration);
}
