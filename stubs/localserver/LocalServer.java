package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own servers (config, update, messages, feedback, statistics, news, sign-in and
 * billing): one small HTTP server on this machine, built on the JDK's com.sun.net.httpserver. It is no part
 * of the app: the start and the tests run it and point the app at it through CommonData's setting
 * (the system property maid.server). Each service registers the paths of the app's URLs that it answers
 * (the part after the host, e.g. "login.php") and does the real work for them.
 */
public final class LocalServer {
    /** One call: its path, its query and form parameters, and its raw body. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Call(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers one path; the returned text is the reply body. */
    public interface Route {
        String handle(Call call) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    private LocalServer() {
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /**
     * Starts the server once on the loopback port that the app's server setting names (a free one when the
     * setting is not given, which is then set to it). Returns the base URL.
     */
    public static synchronized String start() throws Exception {
        String setting = System.getProperty("maid.server");
        int port = setting == null ? 0 : java.net.URI.create(setting).getPort();
        if (server == null) {
            AccountService.register();
            VipService.register();
            MessageService.register();
            StatisticsService.register();
            ConfigService.register();
            NewsService.register();
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                // Already serving in this JVM (started from another class loader of the same test run).
                return setting;
            }
            server.createContext("/", LocalServer::serve);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("maid.server", base);
        return base;
    }

    private static void serve(HttpExchange exchange) {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Route route = ROUTES.get(path);
            int status = 200;
            String reply;
            if (route == null) {
                status = 404;
                reply = "no service for " + path;
            } else {
                try {
                    reply = route.handle(new Call(path, params, body));
                } catch (Exception e) {
                    status = 500;
                    reply = String.valueOf(e);
                }
            }
            byte[] out = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty() || !text.contains("=")) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
