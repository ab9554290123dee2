/*
 * Builds its own popup board and shares by sending a plain-text ACTION_SEND intent to the
 * platform's client package, where the Umeng SDK shares through each platform's own SDK.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's share action: open() shows a board (title, a button per
 * platform, the added buttons, cancel) at the bottom of the activity; share() hands the web page to
 * the platform's client app as a text share and reports through the UMShareListener.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final List<SnsPlatform> addedButtons = new ArrayList<>();
    private final List<String> addedIcons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private PopupWindow board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** A board button of the app's own; icon is a drawable's name. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        // keyword and grayIcon are ignored, so the SnsPlatform handed to the listener carries only
        // the show word, whereas Umeng's also holds the keyword that tells added buttons apart.
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showWord;
        addedButtons.add(button);
        addedIcons.add(icon);
        return this;
    }

    public void open(ShareBoardConfig config) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(activity);
        title.setText(config.titleText);
        panel.addView(title);
        LinearLayout row = new LinearLayout(activity);
        panel.addView(row);
        for (SHARE_MEDIA media : displayList) {
            SnsPlatform sns = new SnsPlatform();
            sns.mShowWord = media.showWord;
            row.addView(button(sns, media, 0));
        }
        for (int i = 0; i < addedButtons.size(); i++) {
            row.addView(button(addedButtons.get(i), null,
                    activity.getResources().getIdentifier(addedIcons.get(i), "drawable", activity.getPackageName())));
        }
        board = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button cancel = new Button(activity);
        cancel.setText(config.cancelButtonText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.dismiss();
            }
        });
        panel.addView(cancel);
        board.setOnDismissListener(config.dismissListener);
        board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private Button button(final SnsPlatform sns, final SHARE_MEDIA media, int icon) {
        Button button = new Button(activity);
        button.setText(sns.mShowWord);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardListener.onclick(sns, media);
            }
        });
        return button;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        callback.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.clientPackage);
        intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
        intent.putExtra(Intent.EXTRA_TEXT, web.description + " " + web.url);
        try {
            if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
                throw new IllegalStateException(platform + " client not installed");
            }
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            callback.onError(platform, e);
            return;
        }
        // onResult follows as soon as the client app is launched, not when the share completes as
        // with the Umeng SDK.
        callback.onResult(platform);
    }

    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
    }
}
