/*
 * Reads and writes string entries in the shared "keychain" file through KeyChainStore, via one
 * singleton. A reload flag starts true and is set again by init(), and it is handed to the store
 * on the next read only.
 */
package com.jalnoren.utils;

import com.jalnoren.plugin.parentcenter.util.KeyChainStore;

/**
 * 各产品共用的钥匙串（KeyChainStore 中的 "keychain" 文件）；init() 后下一次读取重新读文件
 */
public class KeyChainUtil {

    private static final String FILE_NAME = "keychain";
    private static final KeyChainUtil INSTANCE = new KeyChainUtil();

    private boolean reload = true;

    public static KeyChainUtil get() {
        return INSTANCE;
    }

    /** 其他产品可能改过文件，下次读取时重新加载 */
    public void init() {
        reload = true;
    }

    public String getKeyChain(String key) {
        return getKeyChain(key, "");
    }

    public String getKeyChain(String key, String defaultValue) {
        // The flag is cleared before the read, so only the first read after startup or after
        // init() asks the store to reload the file; later reads pass false.
        boolean forceReload = reload;
        reload = false;
        return KeyChainStore.INSTANCE.getStringOrDefault(forceReload, FILE_NAME, key, defaultValue);
    }

    public void setKeyChain(String key, String value) {
        KeyChainStore.INSTANCE.putString(FILE_NAME, key, value);
    }
}
