/*
 * start serves every path from one loopback server on a free port and returns the same address
 * until stop. Each request rereads the rates file, so edits show on the next fetch.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

// Stand-in for the outside currency-rates page: an HTML table built from the file named by system property rates.file, rate in every twelfth td's data-sort.
public class RatesPage {
    private static HttpServer server;

    public static synchronized String start() {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        byte[] body = page().getBytes(StandardCharsets.UTF_8);
                        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    }
                });
                server.start();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/usd/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static String page() throws IOException {
        StringBuilder html = new StringBuilder("<html><body><table>\n");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("rates.file", "stubs/rates.txt")), StandardCharsets.UTF_8)) {
            String[] row = line.trim().split("\\s+");
            if (row.length < 2) continue;
            html.append("<tr>");
            for (int i = 1; i < 12; i++) html.append("<td>").append(row[0]).append("</td>");
            html.append("<td data-sort=\"").append(row[1]).append("\">").append(row[1]).append("</td></tr>\n");
        }
        return html.append("</table></body></html>").toString();
    }
}
