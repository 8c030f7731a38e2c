// Stand-in for the servers the app talks to over HTTP: one in-process server on 127.0.0.1 (see below).
package com.gensee.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to over HTTP (school lookup and login, the school's web
 * pages, the room site, the replay site, the pay site, log upload): one in-process HTTP server on
 * 127.0.0.1. Each site registers its paths here and keeps what it is sent. Starting it points the
 * app's setting "gensee.server" (HttpProxy.SERVER_URL) at it.
 */
public class StubServer {
    private static StubServer current;
    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    /** The running server, started on first use with every site registered. */
    public static synchronized StubServer start() {
        if (current == null) {
            try {
                StubServer s = new StubServer();
                registerAll(s);
                s.server.start();
                current = s;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("gensee.server", current.url("/"));
        return current;
    }

    private static void registerAll(StubServer s) {
        LogSite.register(s);
        VodSiteStub.register(s);
        PaySite.register(s);
        RoomSite.register(s);
        SchoolSite.register(s);
        PageSite.register(s);
    }

    public void context(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                reply(ex, 500, String.valueOf(e));
            } finally {
                ex.close();
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the form rooms take as their domain. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, body, "text/plain; charset=utf-8");
    }

    public static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    /** The query string's and the form body's parameters. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        parse(bos.toString("UTF-8"), map);
        return map;
    }

    private static void parse(String s, Map<String, String> map) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }
}
