package com.qh.tesla.pad.qh_tesla_pad.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loopback HTTP server for the client tests: it keeps every request it gets and answers each
 * path with the answers queued for it (the last one repeats), 200 "{}" when none is queued.
 */
public class LoopbackServer {

    public static class Call {
        public String method, path, query, authorization, contentType, body;
    }

    private final List<Call> calls = new ArrayList<Call>();
    private final Map<String, Queue<Object[]>> answers = new ConcurrentHashMap<String, Queue<Object[]>>();
    private final HttpServer http;

    public LoopbackServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Call c = new Call();
                c.method = ex.getRequestMethod();
                c.path = ex.getRequestURI().getPath().substring(1);
                c.query = ex.getRequestURI().getRawQuery();
                c.authorization = ex.getRequestHeaders().getFirst("Authorization");
                c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                c.body = read(ex.getRequestBody());
                synchronized (calls) {
                    calls.add(c);
                }
                Object[] answer = {200, "{}"};
                Queue<Object[]> queued = answers.get(c.path);
                if (queued != null && !queued.isEmpty()) {
                    answer = queued.size() > 1 ? queued.poll() : queued.peek();
                }
                byte[] bytes = ((String) answer[1]).getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders((Integer) answer[0], bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        System.setProperty("qh.api.base", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    public void answer(String path, int status, String body) {
        Queue<Object[]> queued = answers.get(path);
        if (queued == null) {
            queued = new LinkedList<Object[]>();
            answers.put(path, queued);
        }
        queued.add(new Object[]{status, body});
    }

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

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
