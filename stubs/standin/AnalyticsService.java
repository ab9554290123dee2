package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's analytics collection service: the server time (GET, header
 * "timestamp"), the data and activation uploads (POST; each posted form is kept, the answer is
 * status "1"), the area lookup and the page-tracking switch.
 */
public final class AnalyticsService {

    /** forms posted to the upload path, oldest first */
    public static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** status answered to uploads; anything but "1" makes the app keep its data */
    public static volatile String uploadStatus = "1";
    /** country, province, city, carrier answered for this machine; null answers status "0" */
    public static volatile String[] area = {"本机", "本机", "本机", "本机"};
    /** page-tracking switch, "1" on */
    public static volatile String pageStatus = "1";

    static void register(StandInServer server) {
        server.route("index.php/Api/Log/revice", AnalyticsService::upload);
        server.route("index.php/Api/Area/get", request -> area == null ? status("0")
                : StandInServer.Reply.json("{\"status\":\"1\",\"data\":[\"" + String.join("\",\"", area) + "\"]}"));
        server.route("index.php/Api/Page/status", request -> status(pageStatus));
    }

    private static StandInServer.Reply upload(StandInServer.Request request) {
        if ("GET".equals(request.method)) {
            StandInServer.Reply reply = status("1");
            reply.headers.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return reply;
        }
        uploads.add(new HashMap<>(request.params));
        return status(uploadStatus);
    }

    private static StandInServer.Reply status(String status) {
        return StandInServer.Reply.json("{\"status\":\"" + status + "\"}");
    }
}
