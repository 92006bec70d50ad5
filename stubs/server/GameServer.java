// Stand-in for the game's server, which is not served by any registry. Run it with
// `java stubs/server/GameServer.java [port] [ad] [md]` (port 18080 by default, Common's default).
// /notice prints the fields of each event that the app sends; /login prints the login form and
// answers resultCode 1001 with the ad and module flags given on the command line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int ad = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        int md = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/notice", exchange -> {
            System.out.println("notice " + form(exchange));
            answer(exchange, "ok");
        });
        server.createContext("/login", exchange -> {
            Map<String, String> fields = form(exchange);
            System.out.println("login " + fields);
            boolean known = fields.containsKey("tn") && fields.containsKey("sd");
            answer(exchange, known
                    ? "{\"resultCode\":1001,\"resultMsg\":{\"ac\":1,\"wp\":0,\"dp\":0,\"ad\":" + ad + ",\"md\":" + md + "}}"
                    : "{\"resultCode\":1002,\"resultMsg\":\"token and ssoid are needed\"}");
        });
        server.start();
        System.out.println("game server on http://127.0.0.1:" + port);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
