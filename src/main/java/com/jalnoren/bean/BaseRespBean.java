/*
 * Generic wrapper for an API reply: a status code, a message and a typed payload, all exposed
 * through getters only.
 */
package com.jalnoren.bean;

/**
 * 接口的通用返回：status 为 "1" 表示成功
 */
public class BaseRespBean<T> {
    private String status;
    private String info;
    private T data;

    public boolean isSuccess() {
        // Comparing from the literal side makes a null status count as failure instead of
        // throwing.
        return "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }
}
