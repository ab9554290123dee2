/*
 * Immutable message that carries a numeric type and a string value, both fixed when it is built.
 */
package com.jalnoren.plugin.magicview.common;

/**
 * 魔法视图发到 RxBus "MAGIC_VIEW" 的消息
 */
public class MagicViewMessageBean {

    public final int type;
    public final String value;

    public MagicViewMessageBean(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
