package standin.appserver;

/*
 * Stand-in for the app's server (its HTTP API can't be had): a small real HTTP server on a free
 * local port (the JDK's com.sun.net.httpserver) that answers the app's requests
 * (POST <sysUrl>cag/<function id>, <sysUrl>compcag/<function id>) from an in-memory Store seeded
 * from stubs/standin/appserver/seed.json. Handlers are registered per function id:
 *   AppServer.register("2609", request -> Reply.ok(...));
 * Classes in the package standin.appserver.handlers that implement AppServer.Module are found
 * and registered when a server starts: each area keeps its handlers in its own file there.
 * A function id with no handler gets HTTP 404 (the app's sender sees a failed request).
 * The app's pages at sysUrl + "/h5/..." (URLConnect.buildUniqueUrl) are asked as "//h5/...", which the
 * JDK's HttpServer refuses (400) before any handler: the server's port is a front that hands each
 * connection on to it with the request line's leading slashes made one, one request a connection.
 * Each server has the unified sign-in server of its users beside it (sso(), at <url>sso/, which the
 * login hands out as SSOURL): the front answers its requests itself.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.ssoserver.SsoServer;

public final class AppServer {

    /** answers one function id (or one path prefix) */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** an area's handlers: a class in standin.appserver.handlers with a no-argument constructor */
    public interface Module {
        void register();
    }

    private static final String HANDLER_PACKAGE = "standin.appserver.handlers";
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, Handler> pathHandlers = new ConcurrentHashMap<>();
    private static boolean modulesLoaded;
    private static volatile AppServer current;

    private final ServerSocket front;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final SsoServer sso;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Request> lastRequests = new ConcurrentHashMap<>();
    private final String url;

    private AppServer(int port, File seed) throws IOException {
        store.load(seed);
        front = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        url = "http://127.0.0.1:" + front.getLocalPort() + "/";
        sso = new SsoServer(store, url);
    }

    /** registers (or replaces) the handler of a function id */
    public static void register(String functionId, Handler handler) {
        handlers.put(functionId, handler);
    }

    /** registers a handler for every other path under a prefix (e.g. "/h5/", "/group1/") */
    public static void registerPath(String prefix, Handler handler) {
        pathHandlers.put(prefix, handler);
    }

    /** a new server on a free port with a fresh store from the default seed */
    public static AppServer start() {
        return start(0, new File(System.getProperty("appserver.seed", "stubs/standin/appserver/seed.json")));
    }

    public static synchronized AppServer start(int port, File seed) {
        loadModules();
        try {
            AppServer server = new AppServer(port, seed);
            server.http.start();
            server.executor.execute(server::acceptFront);
            current = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** the server started last (handlers that need its address use it) */
    public static AppServer current() {
        return current;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** base address to cache as the app's sysUrl, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    /** the unified sign-in server of this server's users */
    public SsoServer sso() {
        return sso;
    }

    /** function ids received, in order */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** one line per request: function id (or path) and the response code */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** the last request of a function id, or null */
    public Request lastRequest(String functionId) {
        return lastRequests.get(functionId);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        String name = path;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(this, exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Handler handler = null;
            if (path.startsWith("/cag/") || path.startsWith("/compcag/")) {
                name = request.functionId();
                handler = handlers.get(name);
                lastRequests.put(name, request);
            } else {
                for (Map.Entry<String, Handler> e : pathHandlers.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            calls.add(name);
            reply = handler == null ? Reply.raw(404, "text/plain; charset=UTF-8",
                    ("no handler for " + name).getBytes(StandardCharsets.UTF_8)) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.raw(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        String line = name + " " + reply.code;
        log.add(line);
        if (Boolean.getBoolean("appserver.verbose")) {
            System.out.println("[app server] " + line);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private void acceptFront() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * one request of a client: a sign-in request is answered here; any other goes on to the HTTP
     * server with one leading slash and Connection: close, then both ways as sent
     */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String head = head(in);
            if (head == null) {
                return;
            }
            head = head.replaceFirst("^(\\S+ )/+", "$1/");
            if (head.startsWith("/sso/", head.indexOf(' ') + 1)) {
                sso.serve(head, c.getOutputStream());
                return;
            }
            try (Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
                OutputStream out = back.getOutputStream();
                out.write(closing(head));
                executor.execute(() -> pipe(in, out));
                InputStream answer = new BufferedInputStream(back.getInputStream());
                String answerHead = head(answer);
                if (answerHead != null) {
                    c.getOutputStream().write(closing(answerHead));
                    pipe(answer, c.getOutputStream());
                }
            }
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    /** a message head up to its blank line; null at the end of the stream */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            last = last << 8 | b;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] closing(String head) {
        return (head.replaceAll("(?im)^Connection:.*\r\n", "").replaceFirst("\r\n$", "")
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(InputStream in, OutputStream out) {
        try {
            in.transferTo(out);
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    /** finds the Module classes of standin.appserver.handlers (compiled classes in a folder) */
    private static void loadModules() {
        if (modulesLoaded) {
            return;
        }
        modulesLoaded = true;
        ClassLoader loader = AppServer.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = loader.getResources(HANDLER_PACKAGE.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if (!"file".equals(dir.getProtocol())) {
                    continue;
                }
                File[] files = new File(URLDecoder.decode(dir.getPath(), StandardCharsets.UTF_8)).listFiles();
                for (File f : files == null ? new File[0] : files) {
                    String n = f.getName();
                    if (n.endsWith(".class") && !n.contains("$")) {
                        names.add(HANDLER_PACKAGE + "." + n.substring(0, n.length() - 6));
                    }
                }
            }
            for (String n : names) {
                Class<?> c = Class.forName(n, true, loader);
                if (Module.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Module) c.getDeclaredConstructor().newInstance()).register();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in handlers not loaded", e);
        }
    }
}
