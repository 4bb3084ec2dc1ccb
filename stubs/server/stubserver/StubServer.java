/*
 * Stand-in server for the hosts that the code names (the ad server, the game's content host, the
 * update host and the push API), over HTTPS on 127.0.0.1:443 with the self-signed certificate in
 * stubs/keystore.p12. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and the trust
 * store stubs/truststore.p12. It keeps every request it is sent; it answers a GET with the file
 * stubs/data/<host><path>, the push API from PushApi's state, and any path with what a caller set
 * through answer() until reset(); a path named in cut() breaks its answer off after the body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** One request as it arrived. */
    public static final class Received {
        public final String method, host, path, query, body;

        Received(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String OWNER = "stubserver.owner";
    private static StubServer instance;

    private final HttpsServer server;
    private final Path data;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Set<String> cuts = ConcurrentHashMap.newKeySet();
    public final PushApi push = new PushApi();

    /**
     * Starts the server once per class loader. Robolectric may load this class in more than one
     * sandbox: the sandbox that calls last takes the port over.
     */
    public static synchronized StubServer start() {
        Object owner = System.getProperties().get(OWNER);
        if (instance == null || owner != instance.server) {
            if (owner instanceof HttpsServer) {
                ((HttpsServer) owner).stop(0);
            }
            try {
                instance = new StubServer(Paths.get(System.getProperty("stubs.dir", "stubs")));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.getProperties().put(OWNER, instance.server);
        }
        return instance;
    }

    private StubServer(Path stubs) throws Exception {
        data = stubs.resolve("data");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(stubs.resolve("keystore.p12").toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets what was received, what answer() set, and the push API's state. */
    public void reset() {
        received.clear();
        statuses.clear();
        bodies.clear();
        cuts.clear();
        push.reset();
    }

    /** The requests received at path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Every later request at path gets this status and body, until reset(). */
    public void answer(String path, int status, String body) {
        bodies.put(path, body);
        statuses.put(path, status);
    }

    /**
     * Every later answer at path is cut off, until reset(): its body is sent in a chunk, then the
     * connection closes without the last chunk, so the reader fails at the end of the body.
     */
    public void cut(String path) {
        cuts.add(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Received request = new Received(exchange.getRequestMethod(), host, path,
                exchange.getRequestURI().getRawQuery(), body);
        int status;
        byte[] out;
        if (statuses.containsKey(path)) {
            status = statuses.get(path);
            out = bodies.get(path).getBytes(StandardCharsets.UTF_8);
        } else if ("push-api.example".equals(host)) {
            String[] answer = push.handle(path, body);
            status = Integer.parseInt(answer[0]);
            out = answer[1].getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = data.resolve(host + path).normalize();
            boolean found = file.startsWith(data) && Files.isRegularFile(file);
            status = found ? 200 : ("GET".equals(request.method) ? 404 : 200);
            out = found ? Files.readAllBytes(file) : new byte[0];
        }
        received.add(request);
        boolean cut = cuts.contains(path);
        exchange.sendResponseHeaders(status, cut ? 0 : out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        if (cut) {
            os.flush();
            throw new IOException("answer cut off");
        }
        os.close();
    }
}
