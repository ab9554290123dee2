package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's uninstall-feedback service (pay host, V2/ParentsCenter/): serves the
 * survey questions put here (getUninstallQList) and keeps every uninstall record posted to
 * subUninstallQList (form field "data", a JSON list).
 */
public final class UninstallFeedbackService {

    /** The survey questions, a JSON list of {id, content}. */
    public static volatile String questions = "[]";
    /** The HTTP status subUninstallQList answers; records are kept only under 200. */
    public static volatile int status = 200;
    /** Each record posted, as its JSON fields. */
    public static final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();

    static void register(StandInServer server) {
        server.route("V2/ParentsCenter/getUninstallQList", request -> StandInServer.Reply.json(questions));
        server.route("V2/ParentsCenter/subUninstallQList", request -> {
            if (status != 200) {
                return StandInServer.Reply.status(status);
            }
            List<Map<String, Object>> posted = new Gson().fromJson(request.param("data"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            records.addAll(posted);
            return StandInServer.Reply.text("ok");
        });
    }
}
