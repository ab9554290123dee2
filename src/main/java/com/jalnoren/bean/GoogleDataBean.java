package com.jalnoren.bean;

/**
 * 海外版广告数据，交给 Google 广告插件（本应用没有）
 */
public class GoogleDataBean {
}
