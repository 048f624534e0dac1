// Stand-in for the TV (a device): one plain program on 127.0.0.1 that serves the TV's side of what
// the app speaks. The remote service (TLS 6466) and its pairing (TLS 6467), the Sara TV agent
// (47800), the cast receiver and the ADB daemon (AdbDaemon). State is kept in memory only; every
// thing received and done is printed. Ports: system properties tv.remote.port (6466),
// tv.pairing.port (6467), tv.agent.port (47800), tv.cast.port (47801), or the same as arguments
// remote.port=N ... (without "tv."). Console lines on stdin: ime, imeshow, imehide, status, help.
package tv;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;

import javax.net.ssl.KeyManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class TvStandIn {
    /** Everything binds here. */
    static final InetAddress HOST = InetAddress.getLoopbackAddress();
    static final char[] KEY_PASSWORD = "tv".toCharArray();

    private TvStandIn() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                System.setProperty("tv." + arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                System.err.println("ignored argument (use name=value): " + arg);
            }
        }
        RemoteService remote = start();
        SaraAgent agent = started;
        log("tv", "commands: ime [label] | imeshow [label] | imehide | status | help");

        // Console: lets the TV ask the app for text. Without a console the servers keep running.
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            line = line.trim();
            String word = line.contains(" ") ? line.substring(0, line.indexOf(' ')) : line;
            String rest = line.substring(word.length()).trim();
            switch (word) {
                case "" -> {
                }
                case "ime" -> remote.askForText(rest, false);
                case "imeshow" -> remote.askForText(rest, true);
                case "imehide" -> remote.hideKeyboard();
                case "status" -> {
                    remote.printStatus();
                    agent.printStatus();
                }
                case "help" -> log("tv", "ime [label]: field 20 (text field with label); imeshow [label]: field 22;"
                    + " imehide: field 21 with 0; status: what the TV holds");
                default -> log("tv", "unknown command: " + word);
            }
        }
        Thread.currentThread().join();
    }

    /** The agent of the last start. */
    static SaraAgent started;
    /** The remote service of the last start. */
    static RemoteService remoteService;

    /** Starts every service of the TV and returns its remote service. */
    public static RemoteService start() throws Exception {
        int remotePort = Integer.getInteger("tv.remote.port", 6466);
        int pairingPort = Integer.getInteger("tv.pairing.port", 6467);
        int agentPort = Integer.getInteger("tv.agent.port", 47800);
        int castPort = Integer.getInteger("tv.cast.port", 47801);

        // The TV's own certificate, self-signed, made fresh at every start.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        X500Name name = new X500Name("CN=Sara TV stand-in");
        Date now = new Date();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
            new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                new Date(now.getTime() + 365L * 24 * 60 * 60 * 1000), name, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", kp.getPrivate(), KEY_PASSWORD, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, KEY_PASSWORD);
        log("tv", "server certificate " + fingerprint(cert));

        RemoteService remote = new RemoteService(cert, kmf.getKeyManagers());
        remoteService = remote;
        remote.startRemote(remotePort);
        remote.startPairing(pairingPort);
        SaraAgent agent = new SaraAgent();
        agent.start(agentPort);
        started = agent;
        new CastReceiver().start(castPort);
        tv.AdbDaemon.start();
        log("tv", "ready on " + HOST.getHostAddress() + ": remote " + remotePort + ", pairing " + pairingPort
            + ", Sara TV agent " + agentPort + ", cast " + castPort);
        return remote;
    }

    static synchronized void log(String part, String message) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + part + "] " + message);
        System.out.flush();
    }

    /** SHA-256 of the encoded certificate, in hex. */
    static String fingerprint(Certificate cert) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Thread daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
