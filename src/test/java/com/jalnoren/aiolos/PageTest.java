package com.jalnoren.aiolos;

import static org.junit.Assert.assertEquals;

import com.jalnoren.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PageTest extends AiolosTestBase {

    @Test
    public void pagesAndPopupsWhenTheServerSwitchIsOn() throws Exception {
        startActivity();
        await(() -> AiolosConfig.pageTrackingEnabled);
        AiolosCore.getInstance().setExtra("home", "");
        AiolosCore.getInstance().setExtra("game", "");
        AiolosCore.getInstance().setExtra("game", "pause");
        AiolosCore.getInstance().setExtra("game", "pause");
        AiolosCore.getInstance().reportLuaError("boom");

        App.get().exit();
        await(() -> dataUploads().size() == 1);
        JSONArray page = dataUploads().get(0).getJSONArray("page");
        assertEquals(3, page.length());
        JSONObject home = page.getJSONObject(0);
        JSONObject game = page.getJSONObject(1);
        JSONObject popup = page.getJSONObject(2);
        assertEquals("home", home.getString("sna"));
        assertEquals(AiolosConfig.sessionId, home.getString("sid"));
        assertEquals("game", game.getString("sna"));
        assertEquals("home", game.getString("sls"));
        assertEquals("boom", game.getString("scm"));
        assertEquals("pause", popup.getString("vna"));
        assertEquals(2, popup.getInt("vcc"));
        assertEquals("boom", popup.getString("vcm"));
    }
}
