/*
 * Parsed reply that carries the server public key inside a nested data object; status stays a raw
 * string with no success helper.
 */
package com.jalnoren.bean;

/**
 * 服务器公钥（PEM）
 */
public class PubKeyBean {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String pubkey;

        public String getPubkey() {
            return pubkey;
        }
    }
}
