/*
 * Stand-in for the exchange's servers (not a copy of them): the TLS of the stand-in. A root
 * certificate made once per JVM (okhttp-tls HeldCertificate) signs the server's certificate for
 * every name in stubs/server/hosts. prepare() writes a PKCS12 trust store (the JDK's own
 * authorities plus this root) and points javax.net.ssl.trustStore / -Password / -Type at it, so
 * every TLS client built afterwards in this JVM (OkHttp's default trust manager, plain JDK or
 * Conscrypt provider) trusts the stand-in. The root is kept in system properties, so each
 * Robolectric sandbox (its own class loader) uses the same one.
 * Tls.Listener does prepare() when the test run starts, before any test builds an HTTP client
 * (surefire: <properties><property><name>listener</name><value>standin.Tls$Listener</value>).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class Tls {
    private Tls() {
    }

    static final String PASSWORD = "changeit";
    private static final String ROOT = "standin.tls.root";

    /** Prepares the root and the trust store once per JVM (later calls do nothing). */
    public static synchronized void prepare() {
        if (System.getProperty(ROOT) != null && System.getProperty("javax.net.ssl.trustStore", "").contains("standin")) return;
        try {
            HeldCertificate root = new HeldCertificate.Builder()
                    .certificateAuthority(0)
                    .commonName("TradeHub stand-in root")
                    .organizationalUnit("stand-in")
                    .validityInterval(System.currentTimeMillis() - 86400_000L, System.currentTimeMillis() + 3650L * 86400_000L)
                    .build();
            Path dir = Files.createTempDirectory("standin-tls");
            dir.toFile().deleteOnExit();
            Path pem = dir.resolve("root.pem");
            Files.write(pem, root.certificatePem().getBytes(StandardCharsets.US_ASCII));
            pem.toFile().deleteOnExit();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            if (cacerts.isFile()) {
                KeyStore jdk = KeyStore.getInstance(cacerts, PASSWORD.toCharArray());
                for (String alias : Collections.list(jdk.aliases())) {
                    Certificate c = jdk.getCertificate(alias);
                    if (c != null) ks.setCertificateEntry(alias, c);
                }
            }
            ks.setCertificateEntry("standin-root", root.certificate());
            Path store = dir.resolve("standin-truststore.p12");
            try (OutputStream out = Files.newOutputStream(store)) {
                ks.store(out, PASSWORD.toCharArray());
            }
            store.toFile().deleteOnExit();
            System.setProperty(ROOT, root.certificatePem() + root.privateKeyPkcs8Pem());
            System.setProperty("standin.tls.rootPem", pem.toString());
            System.setProperty("javax.net.ssl.trustStore", store.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in TLS setup failed", e);
        }
    }

    /** The server's certificate chain for the given names, signed by the root. */
    static HandshakeCertificates serverCertificates(List<String> names) {
        prepare();
        HeldCertificate root = HeldCertificate.decode(System.getProperty(ROOT));
        HeldCertificate.Builder b = new HeldCertificate.Builder()
                .commonName("tradehub stand-in")
                .signedBy(root)
                .validityInterval(System.currentTimeMillis() - 86400_000L, System.currentTimeMillis() + 365L * 86400_000L);
        for (String n : names) b.addSubjectAlternativeName(n);
        HeldCertificate server = b.build();
        return new HandshakeCertificates.Builder().heldCertificate(server, root.certificate()).build();
    }

    /**
     * The server's TLS socket factory. Where Conscrypt is on the class path (Robolectric brings it
     * and, in its default ConscryptMode ON, puts it first among the security providers once a test
     * sets up its application), the server uses Conscrypt itself, so its handshakes do not depend
     * on whether that happened before or after the stand-in started; otherwise the JDK's.
     */
    static SSLSocketFactory serverSocketFactory(List<String> names) throws IOException {
        HandshakeCertificates hc = serverCertificates(names);
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            SSLContext ctx = SSLContext.getInstance("TLS", conscrypt);
            ctx.init(new KeyManager[]{hc.keyManager()}, new TrustManager[]{hc.trustManager()}, new SecureRandom());
            SSLSocketFactory f = ctx.getSocketFactory();
            f.createSocket().close();
            return f;
        } catch (ReflectiveOperationException | LinkageError | GeneralSecurityException e) {
            SSLSocketFactory f = hc.sslSocketFactory();
            f.createSocket().close(); // initialises the JDK's TLS classes while its own providers come first
            return f;
        }
    }

    /** The names of a hosts file ("127.0.0.1 name name ..." lines). */
    static List<String> hostNames(Path hosts) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts, StandardCharsets.UTF_8)) {
            String l = line.replaceFirst("#.*", "").trim();
            if (l.isEmpty()) continue;
            String[] f = l.split("\\s+");
            for (int i = 1; i < f.length; i++) if (!names.contains(f[i])) names.add(f[i]);
        }
        return names;
    }

    /** A JUnit run listener that prepares the trust before the first test (see the top). */
    public static class Listener extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            prepare();
        }
    }
}
