/*
 * Response of the icon library call: a status string and a list of DataBean. Each DataBean carries
 * the zip of all icons plus the entries for each icon.
 */
package com.jalnoren.plugin.box.bean;

import java.util.List;

/**
 * icon库接口返回：status "1" 成功
 */
public class IconLibBean {
    private String status;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /** 全部图标的 zip 包 */
        private String logozip;
        private List<IconBean> iconBeen;

        public String getLogozip() {
            return logozip;
        }

        public List<IconBean> getIconBeen() {
            return iconBeen;
        }
    }
}
