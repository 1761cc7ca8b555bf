/*
 * Stand-in for the TV backend that ProviderVoiceSearch asks (ProviderVoiceSearchData.SERVER_PROD),
 * which cannot be reached here. It serves, from its own data file, the three requests the provider
 * makes: /vod/v2 (the VOD sources), /channels, and /vod/v2/<source>/search-titles?limit=&query=,
 * which searches that source's titles for the query, case-insensitively. Each request is printed
 * and recorded with its headers.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.backend.VoiceSearchBackend -Dexec.args="18080 stubs/backend/catalog.json"
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class VoiceSearchBackend {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode mCatalog;
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    public VoiceSearchBackend(int port, File catalog) throws IOException {
        mCatalog = MAPPER.readTree(catalog);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Each request received: its path and query, then its headers.
     */
    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
        String request = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery() + " " + headers;
        mRequests.add(request);
        System.out.println("BACKEND " + request);

        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonNode body = null;
        if (exchange.getRequestURI().getPath().equals("/vod/v2")) {
            body = MAPPER.createObjectNode().set("sources", mCatalog.get("sources"));
        } else if (exchange.getRequestURI().getPath().equals("/channels")) {
            body = MAPPER.createObjectNode().set("channels", mCatalog.get("channels"));
        } else if (path.length == 5 && path[4].equals("search-titles") && mCatalog.get("titles").has(path[3])) {
            body = MAPPER.createObjectNode().set("titles", search(mCatalog.get("titles").get(path[3]), exchange.getRequestURI().getRawQuery()));
        }

        byte[] bytes = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static ArrayNode search(JsonNode titles, String rawQuery) {
        String query = "";
        int limit = Integer.MAX_VALUE;
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
            if (pair[0].equals("query")) {
                query = value.toLowerCase(Locale.ROOT);
            } else if (pair[0].equals("limit")) {
                limit = Integer.parseInt(value);
            }
        }

        ArrayNode found = MAPPER.createArrayNode();
        for (JsonNode title : titles) {
            if (found.size() < limit && title.path("title").asText().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(title);
            }
        }
        return found;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File catalog = new File(args.length > 1 ? args[1] : "stubs/backend/catalog.json");
        new VoiceSearchBackend(port, catalog).start();
        System.out.println("Voice search backend stand-in on http://127.0.0.1:" + port);
    }
}
