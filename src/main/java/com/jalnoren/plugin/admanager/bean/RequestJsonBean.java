/*
 * Read-only holder for the decrypted ad list, exposed only through getters; toString prints the
 * list size instead of its contents, and prints 0 when data is null.
 */
package com.jalnoren.plugin.admanager.bean;

import com.jalnoren.bean.JsonInfoBean;

import java.util.List;

/**
 * 广告列表（解密后）：status 为 "1" 时 data 为各点位的广告
 */
public class RequestJsonBean {
    private String status;
    private List<JsonInfoBean> data;

    public String getStatus() {
        return status;
    }

    public List<JsonInfoBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RequestJsonBean{status=" + status + ", data=" + (data == null ? 0 : data.size()) + "}";
    }
}
