package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the maker's HTTP services, which can't be had here: one small server on this
 * machine (127.0.0.1, port 80, so that the http hosts the code names reach it through the hosts
 * file given to the JVM). Each service registers its paths; the longest registered prefix of a
 * request's path answers it. Runs and tests start it themselves.
 */
public final class StandInServer {

    public static final int PORT = 80;

    private static StandInServer running;

    private final HttpServer server;
    /** path prefix (without the leading "/") -> handler */
    private final Map<String, Handler> routes = new TreeMap<>();

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public String method;
        public String host;
        /** path without the leading "/" */
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] data) {
            return new Reply(200, "application/octet-stream", data);
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    /** Starts the server once per process and registers every service; later calls return it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.server.start();
            running = s;
        }
        return running;
    }

    public static synchronized StandInServer get() {
        return running;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        route(ResourceFiles.PREFIX, new ResourceFiles());
        AdService.register(this);
        BaiduAdService.register(this);
        AnalyticsService.register(this);
        route(AccountService.PREFIX, new AccountService());
        route(UpdateService.PATH, new UpdateService());
        UninstallFeedbackService.register(this);
        AppCatalogueService.register(this);
        route(ParentCenterService.PATH, new ParentCenterService());
    }

    public synchronized void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix.startsWith("/") ? pathPrefix.substring(1) : pathPrefix, handler);
    }

    private Handler find(String path) {
        Handler best = null;
        int bestLength = -1;
        synchronized (this) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        return best;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.bodyText(), request.params);
        }
        Reply reply;
        Handler handler = find(request.path);
        try {
            reply = handler == null ? Reply.status(404) : handler.handle(request);
        } catch (RuntimeException | IOException e) {
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
