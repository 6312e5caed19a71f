/*
 * Stand-in for Instagram's web site, for the start class and the tests: a small HTTP server on
 * loopback that serves posts from a folder. /p/CODE/, /reel/CODE/ and /tv/CODE/ answer a page whose
 * og:video points at CODE.mp4 and whose og:image points at CODE.jpg, each when the folder holds
 * that file (404 when it holds neither); /NAME serves the folder's file NAME.
 */
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InstagramServer {

    /** Starts serving the folder on the loopback port given, or on a free one for 0. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.length == 3 && path[1].matches("p|reel|tv")) {
                StringBuilder page = new StringBuilder("<html><head>");
                for (String[] tag : new String[][] {{"og:video", ".mp4"}, {"og:image", ".jpg"}}) {
                    if (new File(folder, path[2] + tag[1]).isFile()) {
                        page.append("<meta property=\"").append(tag[0]).append("\" content=\"")
                                .append(host).append(path[2]).append(tag[1]).append("\" />");
                    }
                }
                boolean found = page.indexOf("og:") >= 0;
                send(exchange, found ? 200 : 404, page.append("</head></html>").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path.length == 2 ? path[1] : "");
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
