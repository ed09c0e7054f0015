package standin;

/*
 * Base of the HTTP stand-in servers (conference platform, cloud disk): a JDK HttpServer on this
 * machine's loopback address, served by daemon threads, with its address and a log of what was asked.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LocalHttpServer {

    protected final HttpServer http;
    private final ExecutorService executor;
    private final String url;
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** a server on this port (0: a free one), not started yet */
    protected LocalHttpServer(int port, final String threadName) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** answers one request */
    protected abstract void serve(HttpExchange exchange) throws IOException;

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** the address the app's setting takes, e.g. http://127.0.0.1:40123 */
    public String url() {
        return url;
    }

    /** what was asked, in order (e.g. "POST /Api/MeetingList") */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
