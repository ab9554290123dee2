/*
 * Drives the share board end to end under Robolectric. UmengSharePao.share opens a popup on Main.
 * The helpers read that popup's button row and tap buttons by label, and heard() drains
 * Cocos2dxLuaJavaBridge.calls into compact "type key value" strings. Because heard() clears the
 * shared call list, each assertion sees only the events since the previous drain, and the test
 * sometimes calls it only to discard the board's opening event. clear() empties the list before
 * each test.
 */
package com.jalnoren.plugin.umengshare;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalnoren.app.App;
import com.jalnoren.plugins.pao.UmengSharePao;
import com.ralbetec.jalnoren.Main;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Left without its closing brace: each use appends "}", or a further field and then "}", as in
     * the shareTagList case.
     */
    private static final String SHARE = "{\"url\":\"http://localhost/page\",\"webViewTitle\":\"W\",\"description\":\"D\"";

    @Before
    public void clear() {
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private static PopupWindow board() {
        // Returns the latest popup shown anywhere in the app, so it is null until a board opens.
        // After a board is dismissed it still returns that board, which is how isShowing() can be
        // checked.
        return shadowOf(App.get()).getLatestPopupWindow();
    }

    private static List<Button> buttons() {
        // Child 1 of the board's layout holds the platform buttons and child 2 is the cancel view.
        // Every child of the row must be a Button, or the cast throws.
        ViewGroup row = (ViewGroup) ((LinearLayout) board().getContentView()).getChildAt(1);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            buttons.add((Button) row.getChildAt(i));
        }
        return buttons;
    }

    private static void tap(String word) {
        // Throws NoSuchElementException when no button carries the label; idling afterwards runs
        // whatever the click posted to the main looper.
        buttons().stream().filter(b -> b.getText().toString().equals(word)).findFirst().get().performClick();
        idleMainLooper();
    }

    /** What the game heard, each once, then forgotten. */
    private static List<String> heard() {
        idleMainLooper();
        // distinct drops repeated identical calls, then the regex keeps type, key and value. An
        // event with an empty key and value therefore becomes "CLOSE_SHARE_BOARD" followed by two
        // spaces, and a call the pattern does not match passes through unchanged.
        List<String> calls = Cocos2dxLuaJavaBridge.calls.stream().distinct()
                .map(c -> c.replaceAll(".*\"type\":\"(\\w+)\",\"key\":\"(\\w*)\",\"value\":\"(\\w*)\".*", "$1 $2 $3"))
                .collect(Collectors.toList());
        Cocos2dxLuaJavaBridge.calls.clear();
        return calls;
    }

    private static List<String> words() {
        return buttons().stream().map(b -> b.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void boardSharesReportsAndCloses() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UmengSharePao.share("{\"title\":\"no url\"}");
        assertNull(board());

        UmengSharePao.share(SHARE + "}");
        assertEquals(main, board().getContentView().getContext());
        assertEquals(List.of("微信", "朋友圈", "QQ", "QQ空间", "浏览器打开"), words());
        assertEquals(List.of("SHARE_ACTION 1000 3"), heard());
        tap("微信");
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(board().isShowing());
        assertEquals(List.of("SHARE_ACTION 1 3", "CLOSE_SHARE_BOARD  ", "SHARE_ACTION 1000 0"), heard());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        // shareTagList "3,100" narrows the board to the "QQ" and "浏览器打开" buttons, and the tap
        // events below use those same numbers, 3 and 100, as keys.
        UmengSharePao.share(SHARE + ",\"shareTagList\":\"3,100\"}");
        assertEquals(List.of("QQ", "浏览器打开"), words());
        heard();
        tap("QQ");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("D http://localhost/page", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功了", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("SHARE_ACTION 3 3", "SHARE_ACTION 3 1", "CLOSE_SHARE_BOARD  ", "SHARE_ACTION 1000 0"), heard());

        UmengSharePao.share(SHARE + "}");
        heard();
        tap("浏览器打开");
        assertEquals("http://localhost/page", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(List.of("SHARE_ACTION 100 3"), heard());
        View cancel = ((LinearLayout) board().getContentView()).getChildAt(2);
        cancel.performClick();
        assertEquals(List.of("CLOSE_SHARE_BOARD  ", "SHARE_ACTION 1000 0"), heard());
    }
}
