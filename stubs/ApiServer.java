// A plain stand-in for the game's server, which can't be had here: it is not the real server.
// Run: java stubs/ApiServer.java PORT OBJECTS.json   (PORT 0 takes a free one)
// Serves under /api_mobile/: GET get_object (the objects file as it is), POST new_game (a new game id,
// counting up from 1), POST take_object and set_high_score (answer "1"). Each request is printed on one
// line with its form fields, so a run shows what the app sent.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        String objects = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        AtomicInteger games = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api_mobile/", exchange -> {
            String call = exchange.getRequestURI().getPath().substring("/api_mobile/".length());
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = switch (call) {
                case "get_object" -> objects;
                case "new_game" -> String.valueOf(games.incrementAndGet());
                case "take_object", "set_high_score" -> "1";
                default -> null;
            };
            System.out.println(exchange.getRequestMethod() + " " + call + " "
                    + URLDecoder.decode(form.replace('&', ' '), StandardCharsets.UTF_8));
            byte[] body = (answer == null ? "no such call" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("ApiServer on http://127.0.0.1:" + server.getAddress().getPort() + "/api_mobile/");
    }
}
