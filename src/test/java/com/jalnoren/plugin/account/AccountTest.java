/*
 * Runs the account plugin's sign-in lifecycle against AccountService on StandInServer. It covers
 * the start-up check, a logout forced by the server, retries, uploading local changes, baby info
 * and the effects of a paid account. signedOut empties the server records and every key-chain and
 * key-value entry the tests read, then reloads LoginManager and fixes ANDROID_ID to "device-1". It
 * also subscribes to the LOGIN and SHOWHIDEWRTIP RxBus events, recording them in bus. Each test
 * first calls signIn, which logs in through the API, saves the answer and then clears the recorded
 * requests, bus and asked so only later effects are seen. Building Main starts the account work
 * off the main thread, which until waits for.
 */
package com.jalnoren.plugin.account;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoren.app.App;
import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.account.api.AccountApiProvider;
import com.jalnoren.plugin.account.bean.BabyInfoBean;
import com.jalnoren.plugin.account.bean.LoginInfoBean;
import com.jalnoren.plugin.account.json.GsonUtil;
import com.jalnoren.plugin.account.json.LoginManager;
import com.jalnoren.plugin.account.store.KeyValueStore;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.AdManagerPao;
import com.jalnoren.plugins.pao.ParentCenterPao;
import com.jalnoren.utils.PC_KeyChainUtils;
import com.jalnoren.utils.RxBus;
import com.ralbetec.jalnoren.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.AccountService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad and parent-center doors are shadowed to see what the account asks of them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalnoren.plugins.pao",
        shadows = {AccountTest.ShadowAdManagerPao.class, AccountTest.ShadowParentCenterPao.class})
public class AccountTest {

    // Static because the shadow methods are static; it holds the names of the calls the shadows
    // intercept, in order.
    static final List<String> asked = new CopyOnWriteArrayList<>();

    // instrumentedPackages in Config lets Robolectric shadow these non-Android classes. The two
    // shadows replace removeAllBanner and logout with recorders.
    @Implements(AdManagerPao.class)
    public static class ShadowAdManagerPao {
        @Implementation
        protected static void removeAllBanner() {
            asked.add("removeAllBanner");
        }
    }

    @Implements(ParentCenterPao.class)
    public static class ShadowParentCenterPao {
        @Implementation
        protected static void logout() {
            asked.add("parentCenterLogout");
        }
    }

    private static final String PHONE = "13800000000";
    private static final PC_KeyChainUtils PC = PC_KeyChainUtils.INSTANCE;

    private final List<String> bus = new CopyOnWriteArrayList<>();

    @Before
    public void signedOut() throws Exception {
        StandInServer.start();
        AccountService.users.clear();
        AccountService.devices.clear();
        // Blanking these stored keys leaves no sign-in, baby or pending update from an earlier
        // test.
        for (String key : new String[]{"PC_User", "PC_Ucenter", "PC_BabyInfo", "PC_Updateinfo", "PCData_Birthday", "LOGIN_HAS_EXPIRED"}) {
            PC.setKeyData(key, "");
        }
        for (String key : new String[]{"0001", "0002", "0003"}) {
            KeyValueStore.INSTANCE.putString("aif", key, "");
        }
        // Reloaded so LoginManager's in-memory state matches the cleared stores.
        LoginManager.INSTANCE.loadLocalData();
        // The device id matches the "device-1" passed to login, so the service can tell this
        // device is still signed in.
        Settings.Secure.putString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        RxBus.get().toObservable("LOGIN").subscribe(o -> bus.add("LOGIN " + o));
        RxBus.get().toObservable("SHOWHIDEWRTIP").subscribe(o -> bus.add("SHOWHIDEWRTIP " + o));
    }

    /** Signs in on the service as the parent center does, and keeps the answer. */
    private void signIn() {
        // Blocks for the first answer of the login call and saves its first user, as the parent
        // center does after sign-in.
        BaseRespBean<List<LoginInfoBean>> reply = AccountApiProvider.getAccountApi()
                .login(PHONE, "device-1", "2", "phone", "secret").toBlocking().first();
        LoginManager.INSTANCE.saveLoginInfo(reply.getData().get(0));
        AccountService.requests.clear();
        bus.clear();
        asked.clear();
    }

    // Up to 1000 rounds, each advancing the main looper 100 ms and sleeping 20 ms of real time
    // (about 20 s in all) for background threads; it then asserts the condition.
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // Returns users[PHONE][object][inner] on the service; changing it changes what the next check
    // returns.
    private static JsonObject server(String object, String inner) {
        return AccountService.users.get(PHONE).getAsJsonObject(object).getAsJsonObject(inner);
    }

    @Test
    public void signedInUserIsCheckedAtStartAndTakesTheServersSettings() throws Exception {
        signIn();
        // These server-side changes come after sign-in, so only the start-up checkUser can bring
        // them to the device.
        server("time_setting", "everyday").addProperty("use_time", "30");
        server("rest_reminder", "alarm").addProperty("status", "1");
        AccountService.users.get(PHONE).add("user_baby", JsonParser.parseString("[{\"birthday\":1500033600,\"name\":\"Mimi\"}]"));
        Robolectric.buildActivity(Main.class).setup();
        until(() -> bus.contains("LOGIN true"));
        assertEquals(List.of("checkUser"), AccountService.requests);
        assertEquals("30", PC.getValues("PC_Daily_UseTime"));
        assertEquals("1", PC.getValues("PC_BabyAlarm"));
        // The birthday is in seconds, so it is multiplied by 1000 and formatted as yyyyMMdd in the
        // local time zone to get the stored value.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(1500033600000L)), PC.getValues("PCData_Birthday"));
        assertEquals("0", PC.getValues("LOGIN_HAS_EXPIRED"));
    }

    @Test
    public void userSignedOutElsewhereIsLoggedOutAndEverythingCleared() throws Exception {
        signIn();
        PC.setKeyData("PC_BabyAlarm", "1");
        // With no device listed for PHONE, the service treats this device as signed out, and the
        // client answers by logging out.
        AccountService.devices.get(PHONE).clear();
        Robolectric.buildActivity(Main.class).setup();
        until(() -> AccountService.requests.contains("logout"));
        assertEquals("1", PC.getValues("LOGIN_HAS_EXPIRED"));
        assertFalse(ParentCenterPao.isLogin());
        assertFalse(LoginManager.INSTANCE.isLoggedIn());
        assertEquals("", KeyValueStore.INSTANCE.getString("aif", "0001"));
        assertEquals("0", PC.getValues("PC_BabyAlarm"));
        // The tip is hidden before LOGIN false is sent, and nothing else goes on the bus.
        assertEquals(List.of("SHOWHIDEWRTIP false", "LOGIN false"), bus);
        assertEquals(List.of("parentCenterLogout"), asked);
    }

    @Test
    public void failedChecksAreTriedThreeTimes() throws Exception {
        signIn();
        // With no users on the service every checkUser fails.
        AccountService.users.clear();
        Robolectric.buildActivity(Main.class).setup();
        until(() -> AccountService.requests.size() == 3);
        // Another 10 s of looper time and a real pause leave room for a fourth attempt; exactly
        // three requests and a still signed-in account show retries stop at three and do not log
        // out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("checkUser", "checkUser", "checkUser"), AccountService.requests);
        assertTrue(ParentCenterPao.isLogin());
    }

    @Test
    public void settingsChangedLocallyAreUploadedInsteadOfChecked() throws Exception {
        signIn();
        // PC_Updateinfo "1" marks local changes. Start-up then sends updateUser instead of
        // checkUser and sets the flag back to "0" when done.
        PC.setKeyData("PC_TimeSetting", "0");
        PC.setKeyData("PC_Daily_UseTime", "40");
        PC.setKeyData("PC_Updateinfo", "1");
        Robolectric.buildActivity(Main.class).setup();
        until(() -> "0".equals(PC.getValues("PC_Updateinfo")));
        assertEquals(List.of("updateUser"), AccountService.requests);
        // With PC_TimeSetting "0" the use time 40 is written to both everyday and workday.
        assertEquals("40", server("time_setting", "everyday").get("use_time").getAsString());
        assertEquals("40", server("time_setting", "workday").get("use_time").getAsString());
        assertEquals(List.of("LOGIN true"), bus);
    }

    @Test
    public void savedBabyIsStoredAndUploaded() throws Exception {
        signIn();
        // Besides the key-chain and key-value copies, saving a baby writes analytics values: birth
        // year "2017" and sex "0" stored as "2". The upload runs in the background, hence the
        // wait.
        BabyInfoBean baby = GsonUtil.INSTANCE.fromJson("{\"birthday\":1500033600,\"name\":\"Mimi\",\"sex\":\"0\"}", BabyInfoBean.class);
        LoginManager.INSTANCE.saveBabyInfo(baby);
        assertTrue(PC.getValues("PC_BabyInfo").contains("Mimi"));
        assertTrue(KeyValueStore.INSTANCE.getString("aif", "0001").contains("Mimi"));
        SharedPreferences analytics = App.get().getSharedPreferences("jalnoren_aiolos", 0);
        assertEquals("2017", analytics.getString("base_u_y", ""));
        assertEquals("2", analytics.getString("base_u_s", ""));
        until(() -> AccountService.users.get(PHONE).getAsJsonArray("user_baby").size() == 1);
        assertEquals("Mimi", AccountService.users.get(PHONE).getAsJsonArray("user_baby").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theNextAccountSignedInAfterLogoutGetsNoBabyOfTheLast() throws Exception {
        signIn();
        LoginManager.INSTANCE.saveBabyInfo(GsonUtil.INSTANCE.fromJson("{\"birthday\":1500033600,\"name\":\"Mimi\"}", BabyInfoBean.class));
        // Logout must drop the baby data. Signing in as a second phone then must not find Mimi in
        // the user, the baby info or the key-chain.
        LoginManager.INSTANCE.logout();
        LoginManager.INSTANCE.saveLoginInfo(AccountApiProvider.getAccountApi()
                .login("13900000000", "device-1", "2", "phone", "secret").toBlocking().first().getData().get(0));
        assertTrue(LoginManager.INSTANCE.getUserInfo().getUser_baby().isEmpty());
        assertFalse(PC.getValues("PC_User").contains("Mimi"));
        assertFalse(PC.getValues("PC_BabyInfo").contains("Mimi"));
    }

    @Test
    public void paidAccountRemovesAllBannersAndUnpaidKeepsThem() throws Exception {
        signIn();
        Robolectric.buildActivity(Main.class).setup();
        until(() -> bus.contains("LOGIN true"));
        // An unpaid account triggers no banner removal. After AccountService.pay, the next start's
        // check marks the account paid and removes all banners exactly once.
        assertFalse(AccountPao.isPaid());
        assertEquals(List.of(), asked);
        AccountService.pay(PHONE);
        bus.clear();
        Robolectric.buildActivity(Main.class).setup();
        until(() -> bus.contains("LOGIN true"));
        assertTrue(AccountPao.isPaid());
        assertEquals(List.of("removeAllBanner"), asked);
    }
}
