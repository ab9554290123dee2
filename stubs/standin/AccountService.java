package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's sign-in service (User/<action>/flag/1 under the account host): keeps
 * accounts by phone and the devices signed in to each, and answers login, checkUser, updateUser
 * and logout. A new account has the default settings and is unpaid (is_pay "0") until a test
 * calls pay().
 */
public final class AccountService implements StandInServer.Handler {

    public static final String PREFIX = "V2/User/";

    /** phone -> the account's userinfo */
    public static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** phone -> idents of the devices signed in */
    public static final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** actions asked, in order */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final AtomicInteger ids = new AtomicInteger();

    public static void pay(String phone) {
        users.get(phone).addProperty("is_pay", "1");
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) {
        String action = request.path.substring(PREFIX.length()).split("/")[0];
        requests.add(action);
        String phone = request.param("phone");
        String ident = String.valueOf(request.param("ident"));
        JsonObject user;
        switch (action) {
            case "login":
                user = users.computeIfAbsent(phone, AccountService::newUser);
                signedIn(phone).add(ident);
                return answer("1", user);
            case "checkUser":
                user = users.get(phone);
                return user == null ? fail("no such user") : answer(signedIn(phone).contains(ident) ? "1" : "0", user);
            case "updateUser":
                JsonObject sent = JsonParser.parseString(request.param("userinfo")).getAsJsonArray().get(0).getAsJsonObject();
                user = users.get(sent.get("phone").getAsString());
                if (user == null) {
                    return fail("no such user");
                }
                for (String key : new String[]{"setting_type", "time_setting", "rest_reminder", "user_baby"}) {
                    user.add(key, sent.get(key));
                }
                return answer("1", user);
            case "logout":
                signedIn(phone).remove(ident);
                return StandInServer.Reply.json("{\"status\":\"1\",\"info\":\"ok\"}");
            default:
                return StandInServer.Reply.status(404);
        }
    }

    private static Set<String> signedIn(String phone) {
        return devices.computeIfAbsent(phone, p -> ConcurrentHashMap.newKeySet());
    }

    private static JsonObject newUser(String phone) {
        String id = String.valueOf(ids.incrementAndGet());
        JsonObject user = JsonParser.parseString("{\"setting_type\":\"0\",\"time_setting\":{"
                + "\"everyday\":{\"use_time\":\"20\",\"rest_time\":\"3\"},"
                + "\"workday\":{\"use_time\":\"15\",\"rest_time\":\"10\"},"
                + "\"weekend\":{\"use_time\":\"45\",\"rest_time\":\"30\"}},\"rest_reminder\":{"
                + "\"night\":{\"status\":\"0\",\"getup_time\":\"07:00\",\"sleep_time\":\"21:00\"},"
                + "\"alarm\":{\"status\":\"0\",\"brush_time\":\"07:30\",\"eat_time\":\"18:00\",\"lunch_time\":\"13:00\"},"
                + "\"sitting\":{\"status\":\"1\"}},\"user_baby\":[],\"account_sign_type\":\"md5\","
                + "\"is_pay\":\"0\",\"is_binding_smallprogram\":\"0\"}").getAsJsonObject();
        user.addProperty("phone", phone);
        user.addProperty("account_id", id);
        user.addProperty("account_sign", Integer.toHexString((id + phone).hashCode()));
        return user;
    }

    private static StandInServer.Reply answer(String code, JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        JsonArray userinfo = new JsonArray();
        userinfo.add(user);
        info.add("userinfo", userinfo);
        info.add("ucenter", new JsonArray());
        JsonArray data = new JsonArray();
        data.add(info);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("info", "ok");
        reply.add("data", data);
        return StandInServer.Reply.json(reply.toString());
    }

    private static StandInServer.Reply fail(String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        reply.addProperty("info", info);
        return StandInServer.Reply.json(reply.toString());
    }
}
