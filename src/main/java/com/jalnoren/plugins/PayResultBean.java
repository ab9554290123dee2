/*
 * Read-only payment result: a status code string and an info text, exposed only through getters.
 */
package com.jalnoren.plugins;

/**
 * 微信小程序支付结果（extMsg）：status "1" 成功
 */
public class PayResultBean {
    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
