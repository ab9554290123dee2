/*
 * Two-way result callback for an unzip job, reporting success or failure with no details.
 */
package com.jalnoren.listeners;

/**
 * 解压结果
 */
public interface UpzipListener {
    void success();

    void fail();
}
