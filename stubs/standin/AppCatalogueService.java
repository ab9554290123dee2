package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's app catalogue: the icon library (api.php/v4/get_and_logo_list: each
 * app's icon and update time, and "logozip", a zip of all icons) and the new apps
 * (api.php/v4/get_new_app). It starts with 100 family apps; the icons are served by ResourceFiles.
 */
public final class AppCatalogueService {

    public static final String ZIP = "box/logo.zip";

    /** appKey -> {appName, update time, new app "1"/"0"} */
    private static final Map<String, String[]> apps = new LinkedHashMap<>();
    private static final Map<String, byte[]> icons = new LinkedHashMap<>();

    static void register(StandInServer server) {
        for (int i = 0; i < 100; i++) {
            put(String.format("com.ralbetec.jalnoren.app%03d", i), "App " + i, 0x204080 + i * 0x010203, false);
        }
        server.route("api.php/v4/get_and_logo_list", request -> StandInServer.Reply.json(iconList()));
        server.route("api.php/v4/get_new_app", request -> StandInServer.Reply.json(newApps()));
    }

    /** Adds or changes an app: a new icon of colour rgb, a new update time, the zip made again. */
    public static synchronized void put(String appKey, String appName, int rgb, boolean isNew) {
        long time = System.currentTimeMillis() / 1000;
        String[] old = apps.get(appKey);
        if (old != null && Long.parseLong(old[1]) >= time) {
            time = Long.parseLong(old[1]) + 1;
        }
        apps.put(appKey, new String[]{appName, String.valueOf(time), isNew ? "1" : "0"});
        icons.put(appKey + ".png", ResourceFiles.png(rgb));
        ResourceFiles.put(logo(appKey), icons.get(appKey + ".png"));
        ResourceFiles.put(ZIP, ResourceFiles.zip(icons));
    }

    private static String logo(String appKey) {
        return "box/icon/" + appKey + ".png";
    }

    private static synchronized String iconList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String[]> e : apps.entrySet()) {
            list.append(list.length() == 0 ? "" : ",").append(String.format("{\"appKey\":\"%s\",\"logo\":\"%s\",\"updatetime\":\"%s\"}",
                    e.getKey(), logo(e.getKey()), e.getValue()[1]));
        }
        return "{\"status\":\"1\",\"data\":[{\"logozip\":\"" + ZIP + "\",\"iconBeen\":[" + list + "]}]}";
    }

    private static synchronized String newApps() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : apps.entrySet()) {
            if ("1".equals(e.getValue()[2])) {
                list.add(String.format("{\"appKey\":\"%s\",\"appName\":\"%s\"}", e.getKey(), e.getValue()[0]));
            }
        }
        return "{\"status\":\"1\",\"data\":[" + String.join(",", list) + "]}";
    }
}
