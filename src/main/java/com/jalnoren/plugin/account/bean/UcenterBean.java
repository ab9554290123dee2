package com.jalnoren.plugin.account.bean;

/**
 * 用户中心信息（应用不读其字段）
 */
public class UcenterBean {
}
