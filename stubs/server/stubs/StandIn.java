/*
 * Part of the stand-in servers in this folder (not a stand-in itself): serves a bound server on
 * daemon threads, so a test JVM or the start command ends without stopping it.
 */
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Executors;

final class StandIn {

    private StandIn() {
    }

    static void serve(HttpServer server, HttpHandler handler, String threadName) {
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }
}
