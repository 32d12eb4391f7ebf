// Stand-in for the content host (WebFeature's host path), which can't be had: a small HTTP file
// server on 127.0.0.1 that serves one folder (stubs/content for runs, a test's own folder for
// tests). Point the app at it with the system property webfeature.host, e.g.
// -Dwebfeature.host=http://127.0.0.1:8765 (WebFeature.HOST_PROPERTY).
package com.privodex.support.web.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LocalContentServer {

    private final HttpServer mServer;

    /** Serves folder on 127.0.0.1:port (0 picks a free port); stop() ends it. */
    public LocalContentServer(File folder, int port) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream outputStream = exchange.getResponseBody()) {
                Files.copy(file.toPath(), outputStream);
            }
        });
        mServer.start();
    }

    /** The host path to give WebFeature, "http://127.0.0.1:&lt;port&gt;". */
    public String hostPath() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** java ... LocalContentServer [folder, default stubs/content] [port, default 8765] */
    public static void main(String[] args) throws IOException {
        LocalContentServer server = new LocalContentServer(new File(args.length > 0 ? args[0] : "stubs/content"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Serving on " + server.hostPath() + " (-D" + "webfeature.host=" + server.hostPath() + ")");
    }
}
