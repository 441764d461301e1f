// Stand-in for the firmware update server, which cannot be had here (see the class comment).
package com.soldavia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the firmware update server (it cannot be had here): HTTP on 127.0.0.1. GET /list
 * answers the check as FirmwareUpdateCheck reads it, {"code":0,"data":{"filePath":..,"fileCode":..}},
 * with filePath pointing at GET /zip, which serves the zip it is given (setting.json and
 * firmware.xx). Any other path is 404.
 */
public class FirmwareServerStandIn {
    public volatile byte[] zip;
    public volatile String fileCode = "1";
    public final AtomicInteger checks = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;

    public FirmwareServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/list")) {
            checks.incrementAndGet();
            body = ("{\"code\":0,\"data\":{\"filePath\":\"" + url("/zip") + "\",\"fileCode\":\"" + fileCode + "\"}}").getBytes("UTF-8");
        } else if (path.equals("/zip") && zip != null) {
            downloads.incrementAndGet();
            body = zip;
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
