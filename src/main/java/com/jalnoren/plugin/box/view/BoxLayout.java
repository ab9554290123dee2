/*
 * Full-screen overlay that BoxPresenter drives through the BoxView methods. The constructor
 * inflates the layout, wires the close button and then starts presenter.load. Each row method
 * hides the loading view, sets the title for the row type and appends icon views. The welcome path
 * builds its own lines of a given width instead. Each icon opens its app through the same chain:
 * launch, then install, then the market.
 */
package com.jalnoren.plugin.box.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoren.plugin.box.bean.IconViewBean;
import com.jalnoren.plugin.box.icons.BoxPresenter;
import com.jalnoren.plugin.box.manager.BoxManager;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.MarketUtil;
import com.ralbetec.jalnoren.newyear.R;

import java.util.List;

/**
 * 宝箱页面：盖在主界面上，三行图标（新品体验、猜你喜欢、0流量安装）或无网络时的默认推荐；
 * 点击图标启动已安装的应用，已下载的安装，其他去应用市场
 */
public class BoxLayout extends FrameLayout implements BoxView {

    /** 行类型 1/2/3 的标题 */
    private static final int[] TITLES = {0, R.string.box_type_1, R.string.box_type_2, R.string.box_type_3};

    private final BoxPresenter presenter;

    public BoxLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.box_view, this);
        // Closing only detaches the overlay from its parent; the presenter is not stopped here.
        findViewById(R.id.box_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(BoxLayout.this);
            }
        });
        // The presenter is created last, so every view it touches is already inflated.
        presenter = new BoxPresenter(this);
        presenter.load();
    }

    @Override
    public void showLoading() {
        findViewById(R.id.box_loading).setVisibility(VISIBLE);
    }

    @Override
    public void setNetworkState(int resId) {
        TextView tv = findViewById(R.id.box_network);
        tv.setText(resId);
        tv.setVisibility(VISIBLE);
    }

    @Override
    public void showVerticalIcons(List<IconViewBean> icons) {
        // Vertical means one icon per line, so each icon gets its own row.
        showWelcome(icons, 1);
    }

    @Override
    public void showHorizontalIcons(List<IconViewBean> icons) {
        // The line width comes from the presenter; for example, with 4 per line, 6 icons give
        // lines of 4 and 2.
        showWelcome(icons, presenter.getOneLineSize());
    }

    @Override
    public void showIcons(List<IconViewBean> icons, int type) {
        showRow(R.id.box_title1, R.id.box_icons, icons, type);
    }

    @Override
    public void showExtraIcons(List<IconViewBean> icons, int type) {
        // The divider above the second row is shown only once that row has content; the third row
        // does the same with its own divider.
        findViewById(R.id.box_line1).setVisibility(VISIBLE);
        showRow(R.id.box_title2, R.id.box_extra_icons, icons, type);
    }

    @Override
    public void showMediaIcons(List<IconViewBean> icons, int type) {
        findViewById(R.id.box_line2).setVisibility(VISIBLE);
        showRow(R.id.box_title3, R.id.box_media_icons, icons, type);
    }

    private void showRow(int titleId, int rowId, List<IconViewBean> icons, int type) {
        findViewById(R.id.box_loading).setVisibility(GONE);
        TextView title = findViewById(titleId);
        // type indexes TITLES, so only 1 to 3 select a row title; for example, type 2 shows the
        // second title string.
        title.setText(TITLES[type]);
        title.setVisibility(VISIBLE);
        LinearLayout row = findViewById(rowId);
        // Icons are appended, not replaced, so calling the same row method twice shows the icons
        // twice.
        for (IconViewBean bean : icons) {
            row.addView(createIcon(bean));
        }
        row.setVisibility(VISIBLE);
    }

    /** 默认推荐：每行 lineSize 个 */
    private void showWelcome(List<IconViewBean> icons, int lineSize) {
        findViewById(R.id.box_loading).setVisibility(GONE);
        LinearLayout welcome = findViewById(R.id.box_welcome);
        LinearLayout line = null;
        for (int i = 0; i < icons.size(); i++) {
            // A new line starts at each multiple of lineSize; for example, lineSize 4 starts lines
            // at indices 0, 4 and 8.
            if (i % lineSize == 0) {
                line = new LinearLayout(getContext());
                welcome.addView(line);
            }
            line.addView(createIcon(icons.get(i)));
        }
        welcome.setVisibility(VISIBLE);
    }

    private View createIcon(final IconViewBean bean) {
        // Inflated with this view as parent for its layout params but not attached, so the caller
        // decides which row it joins.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.box_item, this, false);
        // "res/" 开头的从 assets 读取（默认推荐），其他为下载的图标文件
        Bitmap bitmap = bean.getIconPath().startsWith("res/") ?
                BitmapUtil.getBitmapFromAssets(bean.getIconPath()) :
                BitmapUtil.getBitmapFromPath(bean.getIconPath());
        ImageView icon = item.findViewById(R.id.box_item_icon);
        // If no bitmap is returned, the image from the item layout stays in place.
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        }
        ((TextView) item.findViewById(R.id.box_item_name)).setText(getAppName(bean));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(bean);
            }
        });
        return item;
    }

    /** 名称：数据中的名称，没有时取已安装应用的名称，再没有时为包名 */
    private String getAppName(IconViewBean bean) {
        if (!TextUtils.isEmpty(bean.getAppName())) {
            return bean.getAppName();
        }
        PackageManager pm = getContext().getPackageManager();
        try {
            // Uses the installed app's label, and the package key when the package is not
            // installed.
            return pm.getApplicationLabel(pm.getApplicationInfo(bean.getAppKey(), 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return bean.getAppKey();
        }
    }

    private void openApp(IconViewBean bean) {
        String appKey = bean.getAppKey();
        // A launch is tried first, then an install of a downloaded file, then the market. The
        // "box|" + key tag marks install and market actions as coming from the box.
        if (ApkUtil.isInstalled(appKey)) {
            ApkUtil.launchApp(appKey, false);
        } else if (ApkUtil.isDownloaded(appKey)) {
            ApkUtil.installApkWithInfo(appKey, "box|" + appKey);
        } else {
            // The market link uses the channel key from BoxManager, while the tag keeps the plain
            // appKey.
            MarketUtil.updateLink(null, BoxManager.getAppKeyForChannel(bean), getAppName(bean), "box|" + appKey, 1);
        }
    }
}
