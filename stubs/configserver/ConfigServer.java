/*
 * Stand-in for the app's config server (not to be had here): on loopback only, it answers POST /json/ with the
 * config of the app whose multipart form field "id" it names, read from a JSON data file that maps package ids
 * to configs (stubs/configserver/apps.json); an id it doesn't hold gets a 404.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigServer {
    private static final Pattern ID = Pattern.compile("name=\"id\"[^\\n]*\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)");

    /** Starts the server on a free loopback port; its address is the returned server's getAddress(). */
    public static HttpServer start(File data) throws IOException, JSONException {
        final JSONObject apps = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher m = ID.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject config = "POST".equals(exchange.getRequestMethod()) && m.find() ? apps.optJSONObject(m.group(1)) : null;
                byte[] body = (config == null ? "not found" : config.toString()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", config == null ? "text/plain" : "application/json");
                exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
