/*
 * Screen contract for the box presenter: loading state, network hint resource, default grid per
 * orientation, and up to three type-coded icon rows.
 */
package com.jalnoren.plugin.box.view;

import com.jalnoren.plugin.box.bean.IconViewBean;

import java.util.List;

public interface BoxView {

    void showLoading();

    void setNetworkState(int resId);

    void showVerticalIcons(List<IconViewBean> icons);
    void showHorizontalIcons(List<IconViewBean> icons);

    void showIcons(List<IconViewBean> icons, int type);
    void showExtraIcons(List<IconViewBean> icons, int type);
    void showMediaIcons(List<IconViewBean> icons, int type);
}
