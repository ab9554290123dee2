/*
 * Builds the ClientHeaderInfo JSON from the account triple that SyncManager returns, or an empty
 * string when it returns null.
 */
package com.jalnoren.plugin.account.store;

import com.google.gson.JsonObject;

/**
 * 账号请求头 ClientHeaderInfo：登录账号的 id 与签名（JSON），未登录时为空
 */
public class ClientHeaderProvider {

    public static String getClientHeader() {
        String[] account = SyncManager.getInstance().getAccount();
        if (account == null) {
            return "";
        }
        JsonObject header = new JsonObject();
        // The array is read by position, 0 id, 1 sign type, 2 sign; fewer than three elements
        // would throw.
        header.addProperty("account_id", account[0]);
        header.addProperty("sign_type", account[1]);
        header.addProperty("sign", account[2]);
        // The result looks like {"account_id":"…","sign_type":"…","sign":"…"}, with JsonObject
        // escaping each value.
        return header.toString();
    }
}
