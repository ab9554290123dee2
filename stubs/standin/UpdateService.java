package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's update service (POST api.php/v4/get_force_update with app_key, version,
 * channel): answers from the releases put here whether a newer version of that app exists for its
 * channel, forced or not, with the release's image (served by ResourceFiles).
 */
public final class UpdateService implements StandInServer.Handler {

    public static final String PATH = "api.php/v4/get_force_update";

    private static final class Release {
        int version;
        String channel;
        boolean force;
        String image;
        long time;
    }

    /** app key -> its latest release */
    private static final Map<String, Release> releases = new ConcurrentHashMap<>();

    /** Publishes a version of an app for one channel (null: every channel), with an image of one colour. */
    public static void release(String appKey, int version, String channel, boolean force, int rgb) {
        Release r = new Release();
        r.version = version;
        r.channel = channel;
        r.force = force;
        r.image = "update/" + appKey + "/" + version + ".png";
        r.time = System.currentTimeMillis() / 1000;
        ResourceFiles.put(r.image, ResourceFiles.png(rgb));
        releases.put(appKey, r);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) {
        String appKey = request.param("app_key");
        Release r = appKey == null ? null : releases.get(appKey);
        boolean newer = r != null && r.version > Integer.parseInt(request.param("version"))
                && (r.channel == null || r.channel.equals(request.param("channel")));
        if (!newer) {
            return StandInServer.Reply.json("{\"status\":\"1\",\"data\":[{\"isUpdate\":false}]}");
        }
        return StandInServer.Reply.json("{\"status\":\"1\",\"data\":[{\"isUpdate\":true,\"isForce\":" + r.force
                + ",\"imageUpdateTime\":\"" + r.time + "\",\"appUrl\":\"http://localhost/" + ResourceFiles.PREFIX
                + "update/" + appKey + "/" + r.version + ".apk\",\"image\":\"" + r.image + "\"}]}");
    }
}
