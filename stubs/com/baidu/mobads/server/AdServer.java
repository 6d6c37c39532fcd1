package com.baidu.mobads.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server: a local HTTP server on 127.0.0.1 that serves the bodies put under
 * a path (404 for others) and records every request's path and query.
 */
public class AdServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> bodies = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final HttpServer server;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            requests.add(query == null ? path : path + "?" + query);
            byte[] body = bodies.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public void put(String path, byte[] body) {
        bodies.put(path, body);
    }

    /** The server's address, e.g. http://127.0.0.1:34567, for RemoteUtils.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
