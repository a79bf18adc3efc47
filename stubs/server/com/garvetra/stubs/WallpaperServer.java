/*
 * Stand-in for the wallpaper server behind AppConst.BASE_URL, which can't be had here: serves the
 * files of one folder under /apis/theme/images/iphone12/wallpapers/ on a loopback port, 404 for
 * an unknown name. The app reaches it through the JVM's http.proxyHost / http.proxyPort settings.
 */
package com.garvetra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WallpaperServer {

    private static final String PATH = "/apis/theme/images/iphone12/wallpapers/";

    private final HttpServer server;

    public WallpaperServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(PATH.length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The loopback port to give as http.proxyPort. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
