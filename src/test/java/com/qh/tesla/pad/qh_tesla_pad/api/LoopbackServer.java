/*
 * Binds an HTTP server to a free loopback port and publishes its base URL in the qh.api.base
 * system property. For each request, it records the method, path and Authorization header in a
 * list guarded by that list's lock, and answers with 200 and "{}". Tests send requests, then read
 * the recorded calls back by path with calls().
 */
package com.qh.tesla.pad.qh_tesla_pad.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A loopback HTTP server that keeps every request it gets, for the tests of the headers the client
 * sends; it answers 200 "{}".
 */
public class LoopbackServer {

    public static class Call {
        public String method, path, authorization;
    }

    private final List<Call> calls = new ArrayList<Call>();
    private final HttpServer http;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 means the default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Call c = new Call();
                c.method = ex.getRequestMethod();
                // Drops the leading slash, so "/tourist/albums" is stored as "tourist/albums";
                // getPath already excludes any query string.
                c.path = ex.getRequestURI().getPath().substring(1);
                // Null when the request has no Authorization header.
                c.authorization = ex.getRequestHeaders().getFirst("Authorization");
                // The handler runs on a server thread while tests read from another, so both sides
                // lock the same list.
                synchronized (calls) {
                    calls.add(c);
                }
                byte[] bytes = "{}".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                // A fixed length lets the client read the body without chunked encoding.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        // The trailing slash lets relative paths be appended directly.
        System.setProperty("qh.api.base", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    /**
     * Matches the whole path exactly and returns a copy, in arrival order.
     */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    public void stop() {
        http.stop(0);
    }
}
