/*
 * Response wrapper of the new-app list call: a status string plus the list of NewAppBean entries.
 */
package com.jalnoren.plugin.box.bean;

import java.util.List;

/**
 * 新品列表接口返回：status "1" 成功
 */
public class NewAppListBean {
    private String status;
    private List<NewAppBean> data;

    public String getStatus() {
        return status;
    }

    public List<NewAppBean> getData() {
        return data;
    }
}
