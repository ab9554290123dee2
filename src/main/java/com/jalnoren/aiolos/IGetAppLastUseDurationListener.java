package com.jalnoren.aiolos;

/**
 * 新 session 开始时收到上一次使用的时长（s）
 */
interface IGetAppLastUseDurationListener {
    void receive(long duration);
}
