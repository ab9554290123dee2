package com.jalnoren.plugin.admanager.callback;

/**
 * token 交换的结果：加密的 token、加密的 AES 密钥、加密的请求数据
 */
public interface TokenCallback {
    /**
     * On success all three values are passed still encrypted.
     */
    void onSuccess(String encryToken, String tokenKey, String data);

    void onFail(String message);
}
