/*
 * Reply wrapper with a raw status string and an overseas ad payload whose type declares no fields.
 */
package com.jalnoren.bean;

/**
 * 海外版广告列表的返回
 */
public class RequestGoogleJsonBean {
    private String status;
    private GoogleDataBean data;

    public String getStatus() {
        return status;
    }

    public GoogleDataBean getData() {
        return data;
    }
}
