/*
 * Stand-in for the internet the app downloads from: the app's own pages (the update description
 * and the update APK), the Sara TV download, and GitHub (the latest TizenTube release and its
 * APKs). It is an HTTPS proxy on 127.0.0.1: each CONNECT is answered with TLS under a certificate
 * for the asked host, signed by a CA made at start and written to a trust store. The APKs are
 * made at start with Debian's aapt (a binary manifest carrying package, versionCode, versionName).
 *
 *   java -cp <classes + bcprov, bcpkix, bcutil> net.InternetStandIn [port] [dir]   (3128, target/net)
 *
 * A JVM reaches it through its own settings, so the addresses in the app stay as they are:
 *   -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=3128
 *   -Djavax.net.ssl.trustStore=target/net/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 */
package net;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class InternetStandIn {

    static final String PASSWORD = "changeit";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    // What the stand-in publishes: the app's update, Sara TV and the TizenTube release.
    static final String UPDATE_PACKAGE = "online.zenberix.remote";
    static final int UPDATE_CODE = 2;
    static final String UPDATE_NAME = "1.1";
    static final String TV_PACKAGE = "online.zenberix.tv";
    static final int TV_CODE = 2;
    static final String TV_NAME = "2.0";
    static final String TIZENTUBE_PACKAGE = "io.gh.exampledev.tizentube.cobalt";
    static final int TIZENTUBE_CODE = 1;
    static final String TIZENTUBE_NAME = "1.0.0";

    /** Content by "host/path" (no query); each value is {content type, bytes}. */
    static final Map<String, Object[]> files = new HashMap<>();
    static final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();
    static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    static KeyPair caKeys;
    static X509Certificate caCert;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3128;
        File dir = new File(args.length > 1 ? args[1] : "target/net");
        dir.mkdirs();

        caKeys = newKeys();
        X500Name caName = new X500Name("CN=Internet stand-in CA");
        JcaX509v3CertificateBuilder ca = new JcaX509v3CertificateBuilder(caName,
                BigInteger.valueOf(serial.incrementAndGet()), new Date(System.currentTimeMillis() - 86400000L),
                new Date(System.currentTimeMillis() + 30 * 86400000L), caName, caKeys.getPublic());
        ca.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        ca.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        caCert = sign(ca, caKeys.getPrivate());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("internet-stand-in", caCert);
        File trustFile = new File(dir, "truststore.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, PASSWORD.toCharArray());
        }

        byte[] update = makeApk(dir, "sara-remote", UPDATE_PACKAGE, UPDATE_CODE, UPDATE_NAME);
        put("homescreen.example/tv/update.json", "application/json", "{\"versionCode\":" + UPDATE_CODE
                + ",\"versionName\":\"" + UPDATE_NAME + "\",\"apk\":\"https://homescreen.example/tv/sara-remote.apk\"}");
        put("homescreen.example/tv/sara-remote.apk", "application/vnd.android.package-archive", update);
        put("downloads.example/tv/sara-tv.apk", "application/vnd.android.package-archive",
                makeApk(dir, "sara-tv", TV_PACKAGE, TV_CODE, TV_NAME));
        byte[] tizenTube = makeApk(dir, "tizentube", TIZENTUBE_PACKAGE, TIZENTUBE_CODE, TIZENTUBE_NAME);
        String tag = "v" + TIZENTUBE_NAME;
        String download = "github.com/exampledev/TizenTubeCobalt/releases/download/" + tag + "/";
        put(download + "cobalt-arm64.apk", "application/vnd.android.package-archive", tizenTube);
        put(download + "cobalt-arm.apk", "application/vnd.android.package-archive", tizenTube);
        // GitHub's real latest-release response carries many more fields; this one holds only
        // tag_name and, for each asset, its name and browser_download_url.
        put("api.github.com/repos/exampledev/TizenTubeCobalt/releases/latest", "application/json",
                "{\"tag_name\":\"" + tag + "\",\"assets\":["
                + "{\"name\":\"cobalt-arm64.apk\",\"browser_download_url\":\"https://" + download + "cobalt-arm64.apk\"},"
                + "{\"name\":\"cobalt-arm.apk\",\"browser_download_url\":\"https://" + download + "cobalt-arm.apk\"}]}");

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "net-connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "net-accept");
        accept.start();
        System.out.println("Internet stand-in: HTTPS proxy on 127.0.0.1:" + server.getLocalPort()
                + ", trust store " + trustFile.getPath() + " (password " + PASSWORD + ")");
    }

    static void put(String key, String type, String text) {
        put(key, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void put(String key, String type, byte[] data) {
        files.put(key, new Object[] {type, data});
    }

    /** One CONNECT tunnel; the HTTPS request inside it is answered from files. */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            String[] connect = readHead(s.getInputStream()).split(" ");
            OutputStream plain = s.getOutputStream();
            if (!connect[0].equals("CONNECT")) {
                plain.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = connect[1].substring(0, connect[1].lastIndexOf(':'));
            plain.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.flush();
            try (SSLSocket tls = (SSLSocket) contextFor(host).getSocketFactory().createSocket(s, host, s.getPort(), true)) {
                tls.setUseClientMode(false);
                String[] request = readHead(tls.getInputStream()).split(" ");
                String path = request[1];
                int query = path.indexOf('?');
                Object[] file = files.get(host + (query < 0 ? path : path.substring(0, query)));
                String status = !request[0].equals("GET") ? "405 Method Not Allowed" : file == null ? "404 Not Found" : "200 OK";
                byte[] body = status.startsWith("200") ? (byte[]) file[1] : new byte[0];
                OutputStream out = tls.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (file == null ? "text/plain" : file[0])
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                System.out.println("net: " + request[0] + " https://" + host + path + " -> " + status + ", " + body.length + " bytes");
            }
        } catch (Exception e) {
            System.out.println("net: connection ended: " + e);
        }
    }

    /** Reads a request head up to its empty line and returns its first line. */
    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
        }
        if (b < 0) throw new IOException("request cut off");
        String text = head.toString(StandardCharsets.ISO_8859_1);
        return text.substring(0, text.indexOf("\r\n"));
    }

    /** A TLS server context whose certificate names host, made once per host. */
    static SSLContext contextFor(String host) {
        return contexts.computeIfAbsent(host, h -> {
            try {
                KeyPair keys = newKeys();
                JcaX509v3CertificateBuilder leaf = new JcaX509v3CertificateBuilder(caCert,
                        BigInteger.valueOf(serial.incrementAndGet()), new Date(System.currentTimeMillis() - 86400000L),
                        new Date(System.currentTimeMillis() + 30 * 86400000L), new X500Name("CN=" + h), keys.getPublic());
                leaf.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
                leaf.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, h)));
                X509Certificate cert = sign(leaf, caKeys.getPrivate());
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("host", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {cert, caCert});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                return context;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static KeyPair newKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(256);
        return gen.generateKeyPair();
    }

    static X509Certificate sign(JcaX509v3CertificateBuilder builder, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(key)));
    }

    /** Makes an APK holding only a binary AndroidManifest.xml, with aapt, and returns its bytes. */
    static byte[] makeApk(File dir, String name, String pkg, int versionCode, String versionName) throws Exception {
        File work = new File(dir, name);
        work.mkdirs();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\"><application/></manifest>\n");
        File apk = new File(dir, name + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK, "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) throw new IOException("aapt failed for " + name + ": " + output);
        return Files.readAllBytes(apk.toPath());
    }
}
