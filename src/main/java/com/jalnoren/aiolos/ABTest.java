package com.jalnoren.aiolos;

/**
 * 一项 AB 测试
 */
class ABTest {

    private final String guid;

    /**
     * Only keeps the guid; nothing in this class reads it.
     */
    ABTest(String guid) {
        this.guid = guid;
    }
}
