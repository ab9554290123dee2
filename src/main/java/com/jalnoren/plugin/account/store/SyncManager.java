/*
 * Holds one process-wide set of login credentials behind a singleton. updateAccount and reset
 * write all three fields together under the instance lock, and getAccount reads them under the
 * same lock, so a reader gets either a consistent triple or null when no account id is set.
 */
package com.jalnoren.plugin.account.store;

/**
 * 登录账号的同步凭据（账号 id、签名方式、签名），请求头 ClientHeaderInfo 带上它们
 */
public class SyncManager {

    private static final SyncManager INSTANCE = new SyncManager();

    private String accountId;
    private String signType;
    private String sign;

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateAccount(String accountId, String signType, String sign) {
        this.accountId = accountId;
        this.signType = signType;
        this.sign = sign;
    }

    /** 退出登录后清空 */
    public synchronized void reset() {
        updateAccount(null, null, null);
    }

    /** 未登录时为 null */
    synchronized String[] getAccount() {
        return accountId == null ? null : new String[]{accountId, signType, sign};
    }
}
