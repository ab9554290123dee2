/*
 * Parsed reply carrying a token in a nested data object, read as getData().getToken(); getData()
 * is null when the reply has no data.
 */
package com.jalnoren.bean;

/**
 * 服务器下发的 token
 */
public class TokenBean {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
