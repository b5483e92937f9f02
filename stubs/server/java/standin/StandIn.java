/*
 * Stand-in for the exchange's servers (not a copy of them): starts and stops the stand-in.
 * One OkHttp MockWebServer on 127.0.0.1:443 answers https and wss for every host the program
 * calls (stubs/server/hosts), with the Router's handlers (one class per area, registered in
 * AREAS), the market of stubs/server/market.json, and in-memory accounts.
 *
 * The JVM reaches it through two settings, no host in the code changed:
 *   -Djdk.net.hosts.file=<project>/target/hosts (stubs/server/hosts with -Dstandin.addr, default
 *   127.0.0.1, written by build/Prep.java; read once, when the JVM starts: argLine)
 *   the trust store that Tls.prepare() writes and sets (javax.net.ssl.trustStore); it must run
 *   before the program's first HTTP client is built: surefire's listener standin.Tls$Listener
 *   does it when the run starts, StandIn.start() does it too.
 * Use: StandIn.start() in a test's @BeforeClass, StandIn.stop() in @AfterClass; or run
 *   java -cp <classes and jars> standin.StandIn   (stops on Ctrl-C).
 * Data folder: -Dstandin.dir (default: stubs/server under the working directory or a parent).
 * A part adds its answers as a class of its own with "static void register(Router r)" (paths
 * with Router.on / prefix, sockets with Router.socket) and one line in AREAS; a path registered
 * again by a later area replaces the earlier answer. Per-user state goes in Accounts.User.data,
 * pushes through SpotSocket.pushToUser, FuturesSocket.pushToUser and InnerSocket.push.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public final class StandIn {
    private StandIn() {
    }

    /** The areas whose handlers answer; a part adds its own register method here. */
    static final List<Consumer<Router>> AREAS = Arrays.asList(
            AccountArea::register,
            StartArea::register,
            MarketArea::register,
            SpotSocket::register,
            FuturesSocket::register,
            InnerSocket::register,
            PriceAlertArea::register,
            SettingsArea::register,
            SearchArea::register,
            FavoritesArea::register,
            AssetsArea::register,
            HomeArea::register,
            SpotTradeArea::register,
            FuturesTradeArea::register,
            EarnArea::register,
            BonusArea::register,
            BuyCryptoArea::register,
            KycArea::register,
            SecurityArea::register,
            FuturesRecordArea::register);

    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static MockWebServer server;
    private static ScheduledExecutorService ticker;
    private static volatile Market market;
    private static volatile Router router;

    /** Starts the stand-in on 127.0.0.1:443 (-Dstandin.addr, -Dstandin.port to change) with fresh state; no-op when running. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        Tls.prepare();
        Path dir = dataDir();
        market = new Market(dir.resolve("market.json"));
        Accounts.reset();
        Router r = new Router();
        for (Consumer<Router> area : AREAS) area.accept(r);
        r.on("/__standin/stop", q -> {
            // only a stand-in of this same JVM (another class loader) may take the port over
            if (!String.valueOf(ProcessHandle.current().pid()).equals(q.param("pid"))) return new MockResponse().setResponseCode(403);
            new Thread(() -> {
                try {
                    Thread.sleep(200); // lets this answer go out first
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                stop();
            }, "standin-stop").start();
            return new MockResponse().setBody("stopping");
        });
        router = r;
        List<String> names = Tls.hostNames(dir.resolve("hosts"));
        int port = Integer.getInteger("standin.port", 443);
        InetAddress loopback = InetAddress.getByAddress("localhost", InetAddress.getByName(System.getProperty("standin.addr", "127.0.0.1")).getAddress());
        stopOther(loopback, port);
        MWS_LOG.setLevel(Level.WARNING);
        MockWebServer s = new MockWebServer();
        s.setDispatcher(r);
        s.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        s.useHttps(Tls.serverSocketFactory(names), false);
        s.start(loopback, port);
        server = s;
        ticker = Executors.newSingleThreadScheduledExecutor(t -> {
            Thread th = new Thread(t, "standin-ticks");
            th.setDaemon(true);
            return th;
        });
        ticker.scheduleAtFixedRate(() -> {
            Conn.tickAll();
            try {
                while (s.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    // recorded requests are not kept: the areas keep what matters
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, 1, 1, TimeUnit.SECONDS);
        Api.log("listening on https://" + loopback.getHostAddress() + ":" + port + " for " + names.size() + " hosts; data " + dir);
    }

    /** Stops the stand-in and closes its websockets; no-op when not running. */
    public static synchronized void stop() {
        if (server == null) return;
        if (ticker != null) ticker.shutdownNow();
        Conn.closeAll();
        try {
            server.shutdown();
        } catch (IOException e) {
            Api.log("stop: " + e);
        }
        server = null;
        ticker = null;
        Api.log("stopped");
    }

    public static boolean running() {
        return server != null;
    }

    /** The market of the running stand-in (its data may be changed by a test, e.g. popups). */
    public static Market market() {
        Market m = market;
        if (m == null) throw new IllegalStateException("stand-in not started");
        return m;
    }

    public static Router router() {
        return router;
    }

    /** stubs/server: -Dstandin.dir, else under the working directory or one of its parents. */
    static Path dataDir() {
        String d = System.getProperty("standin.dir");
        if (d != null) return Paths.get(d);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path c = p.resolve("stubs/server");
            if (Files.isRegularFile(c.resolve("market.json"))) return c;
        }
        throw new IllegalStateException("stubs/server/market.json not found; set -Dstandin.dir");
    }

    /**
     * A stand-in of another class loader of this JVM (another Robolectric sandbox) may hold the
     * port: ask it to stop and wait until the port is free. One of another process is left alone
     * (the start then fails on the taken port).
     */
    private static void stopOther(InetAddress host, int port) {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(host, port), 300);
        } catch (IOException free) {
            return;
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((java.security.KeyStore) null);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(host, port)) {
                s.setSoTimeout(3000);
                s.getOutputStream().write(("GET /__standin/stop?pid=" + ProcessHandle.current().pid() + " HTTP/1.1\r\nHost: www.tradehub.example\r\nConnection: close\r\n\r\n")
                        .getBytes(java.nio.charset.StandardCharsets.US_ASCII));
                s.getOutputStream().flush();
                String status = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(),
                        java.nio.charset.StandardCharsets.US_ASCII)).readLine();
                if (status != null && status.contains(" 403")) {
                    Api.log("port " + port + " is taken by another process");
                    return;
                }
            }
        } catch (IOException | java.security.GeneralSecurityException e) {
            Api.log("port " + port + " is taken and no stand-in answered: " + e);
            return;
        }
        for (int i = 0; i < 50; i++) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress(host, port), 100);
                Thread.sleep(100);
            } catch (IOException free) {
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the stand-in until the process ends, printing the settings a JVM needs to reach it. */
    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        Api.log("root certificate (for curl --cacert): " + System.getProperty("standin.tls.rootPem"));
        Api.log("a JVM reaches it with -Djdk.net.hosts.file=" + dataDir().resolve("hosts").toAbsolutePath()
                + " -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + Tls.PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
