/*
 * Singleton whose only check is whether AiolosConfig.deviceId is non-null and non-empty.
 * AiolosConfig.init always leaves it non-empty.
 */
package com.jalnoren.aiolos;

/**
 * 设备标识
 */
class IdentityManager {

    private static final IdentityManager instance = new IdentityManager();

    public static IdentityManager getInstance() {
        return instance;
    }

    public boolean hasDeviceId() {
        return AiolosConfig.deviceId != null && !"".equals(AiolosConfig.deviceId);
    }
}
