// Stand-in for the analytics server that sessions are sent to: listens on 127.0.0.1, answers each
// POSTed session with 200 and appends it, with its app id and version, as one line to a file.
// Run: java stubs/server/AnalyticsServer.java 8099 sessions.log
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/session", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String session = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (AnalyticsServer.class) {
                try (Writer out = new FileWriter(args[1], StandardCharsets.UTF_8, true)) {
                    out.write(query.get("appId") + " " + query.get("version") + " " + session.replace('\n', ' ') + "\n");
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("analytics server on 127.0.0.1:" + args[0] + ", sessions in " + args[1]);
    }
}
