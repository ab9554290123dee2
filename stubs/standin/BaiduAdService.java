package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu ad server (what the Baidu SDK stand-in asks at http://localhost/mobads/):
 * serves the ads put for a unit (a JSON array of {id,title,desc,image_url,icon_url,download}; no
 * ads for other units) and keeps the unit of every request and the ad id of every impression and
 * click.
 */
public final class BaiduAdService {

    public static final Map<String, String> units = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static final List<String> impressions = new CopyOnWriteArrayList<>();
    public static final List<String> clicks = new CopyOnWriteArrayList<>();

    public static void reset() {
        units.clear();
        requests.clear();
        impressions.clear();
        clicks.clear();
    }

    static void register(StandInServer server) {
        server.route("mobads/native", r -> {
            requests.add(r.param("adid"));
            return StandInServer.Reply.json(units.getOrDefault(r.param("adid"), "[]"));
        });
        server.route("mobads/impression", r -> {
            impressions.add(r.param("id"));
            return StandInServer.Reply.text("ok");
        });
        server.route("mobads/click", r -> {
            clicks.add(r.param("id"));
            return StandInServer.Reply.text("ok");
        });
    }
}
