package com.jalnoren.plugin.timer.pay;

/**
 * 付费服务接口（Retrofit；应用未调用其接口）
 */
public interface PayService {
}
