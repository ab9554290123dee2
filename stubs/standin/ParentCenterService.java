package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the parent center's reminder-video service (ApiUrls' debug host,
 * "V2/ParentsCenter/getRemindVideo"): answers where the reminder-video zip is and the path of each
 * video in it, and serves that zip among the resource files.
 */
public final class ParentCenterService implements StandInServer.Handler {

    public static final String PATH = "V2/ParentsCenter/getRemindVideo";
    public static final String ZIP = "parentcenter/remind_video.zip";
    public static final String[] VIDEOS = {"brush", "eat", "siesta", "sitting"};

    ParentCenterService() {
        ResourceFiles.put(ZIP, zip());
    }

    /** The reminder videos' zip, as served at ZIP. */
    public static byte[] zip() {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (String video : VIDEOS) {
            entries.put(path(video), video + " reminder video");
        }
        return ResourceFiles.zip(entries);
    }

    /** Where a video lies once the zip is unpacked. */
    public static String path(String video) {
        return "remind_video/" + video + ".mp4";
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
        StringBuilder json = new StringBuilder("{\"zip_url\":\"http://" + request.host + "/" + ResourceFiles.PREFIX + ZIP + "\"");
        for (String video : VIDEOS) {
            json.append(",\"").append(video).append("_url\":\"").append(path(video)).append('"');
        }
        return StandInServer.Reply.json(json.append('}').toString());
    }
}
