package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/**
 * Stand-in for the Umeng share SDK's board settings: title, cancel button text and the listener
 * told when the board goes away.
 */
public class ShareBoardConfig {
    public String titleText;
    public String cancelButtonText;
    public PopupWindow.OnDismissListener dismissListener;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /** The stand-in board has one page, so there is no page indicator to show. */
    public void setIndicatorVisibility(boolean visible) {
    }

    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
