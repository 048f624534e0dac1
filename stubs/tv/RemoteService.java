// Stand-in for the TV's remote service: TLS on 6466 (configure, set-active, ping, key injects,
// app links, text input) and its pairing service, TLS on 6467 (request, options, configuration,
// a 6-character code "shown" on the TV, the secret). Only client certificates paired here are
// let in on 6466. Part of the TV stand-in program.
package tv;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class RemoteService {
    /** Pairing frames carry protocol version 2 in field 1 and a status in field 2. */
    static final int VERSION = 2;
    static final int STATUS_OK = 200;
    static final int STATUS_ERROR = 400;
    static final int STATUS_BAD_SECRET = 402;
    /** Seconds between the TV's pings once the remote is active. */
    static final int PING_SECONDS = 5;

    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    static {
        String[] names = {"3 HOME", "4 BACK", "7 0", "8 1", "9 2", "10 3", "11 4", "12 5", "13 6", "14 7",
            "15 8", "16 9", "19 DPAD_UP", "20 DPAD_DOWN", "21 DPAD_LEFT", "22 DPAD_RIGHT", "23 DPAD_CENTER",
            "24 VOLUME_UP", "25 VOLUME_DOWN", "26 POWER", "62 SPACE", "66 ENTER", "67 DEL", "69 MINUS", "75 APOSTROPHE",
            "85 MEDIA_PLAY_PAUSE",
            "164 VOLUME_MUTE"};
        for (String n : names) {
            int sp = n.indexOf(' ');
            KEY_NAMES.put(Integer.parseInt(n.substring(0, sp)), n.substring(sp + 1));
        }
        for (int i = 0; i < 26; i++) {
            KEY_NAMES.put(29 + i, String.valueOf((char) ('A' + i)));
        }
    }

    private final X509Certificate serverCert;
    private final KeyManager[] keyManagers;
    private final SecureRandom random = new SecureRandom();
    /** Fingerprints of the client certificates that paired. */
    final Set<String> paired = ConcurrentHashMap.newKeySet();
    private final AtomicLong imeCounter = new AtomicLong();
    private final AtomicLong fieldCounter = new AtomicLong();
    /** The remote connection that is up now, if any. */
    private volatile Session current;
    /** The text in the TV's text field, as the app last set it. */
    volatile String text = "";
    /** The code last shown on the screen, and the keys received ("HOME SHORT"), for tests. */
    volatile String shownCode;
    final List<String> keys = new CopyOnWriteArrayList<>();

    RemoteService(X509Certificate serverCert, KeyManager[] keyManagers) {
        this.serverCert = serverCert;
        this.keyManagers = keyManagers;
    }

    // ---- remote, 6466 ----

    void startRemote(int port) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(keyManagers, new TrustManager[]{new ClientCheck(true)}, null);
        SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, TvStandIn.HOST);
        server.setNeedClientAuth(true);
        acceptLoop("remote", server, this::serveRemote);
    }

    private void serveRemote(SSLSocket socket) {
        try {
            socket.startHandshake();
        } catch (IOException e) {
            TvStandIn.log("remote", "connection refused in the handshake: " + e.getMessage());
            closeQuietly(socket);
            return;
        }
        Session s;
        try {
            X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            s = new Session(socket);
            TvStandIn.log("remote", "paired client connected, certificate " + TvStandIn.fingerprint(client).substring(0, 16));
            current = s;
            // The TV opens with configure: its code and device details.
            s.send(new Proto.Writer().message(1, new Proto.Writer().varint(1, 622)
                .message(2, new Proto.Writer().string(1, "Stand-in TV").string(2, "Sara")
                    .varint(3, 1).string(4, "1").string(5, "tv.standin").string(6, "1.0"))));
            // Every connection is sent the same fixed configure values and device details, where a
            // real TV reports its own.
            TvStandIn.log("remote", "sent configure (field 1)");
            InputStream in = new BufferedInputStream(socket.getInputStream());
            byte[] frame;
            while ((frame = Proto.readFrame(in)) != null) {
                handleRemote(s, new Proto.Reader(frame));
            }
            TvStandIn.log("remote", "app closed the connection");
        } catch (IOException | RuntimeException e) {
            TvStandIn.log("remote", "connection ended: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    private void handleRemote(Session s, Proto.Reader msg) throws IOException {
        if (msg.has(1)) {
            // Answer to configure: field 1 holds a code and field 2 the device details.
            Proto.Reader conf = msg.message(1);
            Proto.Reader device = conf == null ? null : conf.message(2);
            if (conf == null || conf.number(1) < 0 || device == null || device.string(1) == null) {
                TvStandIn.log("remote", "configure answer is not right: fields " + msg.fieldOrder());
                return;
            }
            TvStandIn.log("remote", "configure answered: code " + conf.number(1) + ", model " + device.string(1)
                + ", vendor " + device.string(2) + ", package " + device.string(5) + ", version " + device.string(6));
            s.send(new Proto.Writer().bytes(2, new byte[0]));
            TvStandIn.log("remote", "sent set-active (field 2)");
        } else if (msg.has(2)) {
            Proto.Reader active = msg.message(2);
            if (active == null || active.number(1) < 0) {
                TvStandIn.log("remote", "set-active answer is not right: fields " + msg.fieldOrder());
                return;
            }
            TvStandIn.log("remote", "set-active answered: " + active.number(1) + "; remote is active");
            s.startPings();
        } else if (msg.has(8)) {
            Proto.Reader ping = msg.message(8);
            long value = ping == null ? 0 : Math.max(0, ping.number(1));
            s.send(new Proto.Writer().message(9, new Proto.Writer().varint(1, value)));
            TvStandIn.log("remote", "ping " + value + " from the app answered");
        } else if (msg.has(9)) {
            Proto.Reader pong = msg.message(9);
            long value = pong == null ? -1 : pong.number(1);
            if (value == s.lastPing) {
                TvStandIn.log("remote", "ping " + value + " answered");
            } else {
                TvStandIn.log("remote", "ping answer " + value + " does not match ping " + s.lastPing);
            }
        } else if (msg.has(10)) {
            Proto.Reader key = msg.message(10);
            long code = key == null ? -1 : key.number(1);
            long dir = key == null ? -1 : key.number(2);
            String direction = switch ((int) dir) {
                case 1 -> "START_LONG";
                case 2 -> "END_LONG";
                case 3 -> "SHORT";
                default -> "direction " + dir;
            };
            // Key presses are only recorded in keys and logged, never acted on, and codes missing
            // from KEY_NAMES show as "?", whereas an Android TV injects a key event for any valid
            // code.
            keys.add(KEY_NAMES.getOrDefault((int) code, "?") + " " + direction);
            TvStandIn.log("remote", "KEY " + code + " " + KEY_NAMES.getOrDefault((int) code, "?") + " " + direction);
        } else if (msg.has(21)) {
            // A text edit: counters, then an edit holding the field status with the text in field 3.
            Proto.Reader edit = msg.message(21);
            Proto.Reader info = edit == null ? null : edit.message(3);
            Proto.Reader status = info == null ? null : info.message(2);
            String value = status == null ? null : status.string(3);
            if (value == null) {
                TvStandIn.log("remote", "text edit without text: fields " + msg.fieldOrder());
                return;
            }
            // The edit only replaces the stored text; no text field on a screen changes as it
            // would on a real TV.
            text = value;
            TvStandIn.log("remote", "TEXT \"" + value + "\" (counters " + edit.number(1) + "/" + edit.number(2) + ")");
        } else if (msg.has(90)) {
            Proto.Reader link = msg.message(90);
            // The link is only logged and no app is launched, unlike a real TV.
            TvStandIn.log("remote", "APP LINK launch " + (link == null ? null : link.string(1)));
        } else {
            TvStandIn.log("remote", "frame with fields " + msg.fieldOrder() + " not handled");
        }
    }

    /** Opens the app's keyboard: field 20 (with the counters) or field 22 (show request). */
    void askForText(String label, boolean showRequest) {
        Session s = current;
        if (s == null) {
            TvStandIn.log("remote", "no app connected");
            return;
        }
        Proto.Writer status = new Proto.Writer().varint(1, fieldCounter.incrementAndGet())
            .string(2, text).string(6, label);
        try {
            if (showRequest) {
                s.send(new Proto.Writer().message(22, new Proto.Writer().message(2, status)));
                TvStandIn.log("remote", "asked for text (field 22), label \"" + label + "\"");
            } else {
                s.send(new Proto.Writer().message(20, new Proto.Writer()
                    .message(1, new Proto.Writer().varint(1, imeCounter.incrementAndGet()))
                    .message(2, status)));
                TvStandIn.log("remote", "asked for text (field 20), label \"" + label + "\"");
            }
        } catch (IOException e) {
            TvStandIn.log("remote", "sending failed: " + e.getMessage());
        }
    }

    /** The TV's text field lost focus: field 21 with 0. */
    void hideKeyboard() {
        Session s = current;
        if (s == null) {
            TvStandIn.log("remote", "no app connected");
            return;
        }
        try {
            s.send(new Proto.Writer().message(21, new Proto.Writer().varint(1, 0)));
            TvStandIn.log("remote", "keyboard closed (field 21 with 0)");
        } catch (IOException e) {
            TvStandIn.log("remote", "sending failed: " + e.getMessage());
        }
    }

    void printStatus() {
        Session s = current;
        TvStandIn.log("remote", paired.size() + " paired certificate(s); app "
            + (s != null && !s.socket.isClosed() ? "connected" : "not connected") + "; text \"" + text + "\"");
    }

    /** One remote connection. Writes from the reader, the pinger and the console are serialized. */
    private final class Session {
        final SSLSocket socket;
        final OutputStream out;
        volatile long lastPing;
        private Thread pinger;

        Session(SSLSocket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(Proto.Writer msg) throws IOException {
            Proto.writeFrame(out, msg.toByteArray());
        }

        synchronized void startPings() {
            if (pinger != null) {
                return;
            }
            pinger = TvStandIn.daemon("tv-ping", () -> {
                try {
                    while (!socket.isClosed()) {
                        Thread.sleep(PING_SECONDS * 1000L);
                        lastPing++;
                        send(new Proto.Writer().message(8, new Proto.Writer().varint(1, lastPing)));
                    }
                } catch (InterruptedException | IOException ignored) {
                }
            });
        }
    }

    // ---- pairing, 6467 ----

    void startPairing(int port) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(keyManagers, new TrustManager[]{new ClientCheck(false)}, null);
        SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 50, TvStandIn.HOST);
        server.setNeedClientAuth(true);
        acceptLoop("pairing", server, this::servePairing);
    }

    private void servePairing(SSLSocket socket) {
        try {
            socket.startHandshake();
            X509Certificate client = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            TvStandIn.log("pairing", "client connected, certificate " + TvStandIn.fingerprint(client).substring(0, 16));
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String code = null;
            byte[] frame;
            while ((frame = Proto.readFrame(in)) != null) {
                Proto.Reader msg = new Proto.Reader(frame);
                if (msg.number(1) != VERSION || msg.number(2) != STATUS_OK) {
                    TvStandIn.log("pairing", "frame has version " + msg.number(1) + ", status " + msg.number(2));
                }
                if (msg.has(10)) {
                    Proto.Reader req = msg.message(10);
                    TvStandIn.log("pairing", "request: service " + req.string(1) + ", client \"" + req.string(2) + "\"");
                    reply(out, STATUS_OK, new Proto.Writer().message(11, new Proto.Writer().string(1, "Stand-in TV")));
                } else if (msg.has(20)) {
                    Proto.Reader opt = msg.message(20);
                    Proto.Reader enc = opt.message(1);
                    TvStandIn.log("pairing", "options: encoding " + (enc == null ? null : enc.number(1) + "/" + enc.number(2))
                        + ", role " + opt.number(3));
                    // The TV shows hexadecimal codes of 6 symbols.
                    reply(out, STATUS_OK, new Proto.Writer().message(20, new Proto.Writer()
                        .message(2, new Proto.Writer().varint(1, 3).varint(2, 6)).varint(3, 1)));
                } else if (msg.has(30)) {
                    Proto.Reader conf = msg.message(30);
                    Proto.Reader enc = conf.message(1);
                    if (enc == null || enc.number(1) != 3 || enc.number(2) != 6) {
                        TvStandIn.log("pairing", "configuration with an encoding the TV cannot show: fields " + conf.fieldOrder());
                        reply(out, STATUS_ERROR, new Proto.Writer());
                        continue;
                    }
                    code = newCode(client);
                    shownCode = code;
                    TvStandIn.log("pairing", "configuration: role " + conf.number(2) + "; CODE ON SCREEN: " + code);
                    reply(out, STATUS_OK, new Proto.Writer().bytes(31, new byte[0]));
                } else if (msg.has(40)) {
                    Proto.Reader sec = msg.message(40);
                    byte[] secret = sec == null ? null : sec.bytes(1);
                    if (code == null || secret == null) {
                        TvStandIn.log("pairing", code == null ? "secret before any code was shown" : "secret frame without a secret");
                        reply(out, STATUS_ERROR, new Proto.Writer());
                    } else if (Arrays.equals(secret, secret(client, code))) {
                        paired.add(TvStandIn.fingerprint(client));
                        TvStandIn.log("pairing", "secret is right: PAIRED, this certificate may use the remote now");
                        reply(out, STATUS_OK, new Proto.Writer().message(41, new Proto.Writer().bytes(1, secret)));
                    } else {
                        TvStandIn.log("pairing", "secret is wrong (code on screen " + code + ")");
                        reply(out, STATUS_BAD_SECRET, new Proto.Writer());
                    }
                } else {
                    TvStandIn.log("pairing", "frame with fields " + msg.fieldOrder() + " not handled");
                    reply(out, STATUS_ERROR, new Proto.Writer());
                }
            }
            TvStandIn.log("pairing", "app closed the connection");
        } catch (IOException | RuntimeException e) {
            TvStandIn.log("pairing", "connection ended: " + e);
        } finally {
            closeQuietly(socket);
        }
    }

    private static void reply(OutputStream out, int status, Proto.Writer body) throws IOException {
        Proto.Writer msg = new Proto.Writer().varint(1, VERSION).varint(2, status);
        byte[] rest = body.toByteArray();
        msg.buf.write(rest, 0, rest.length);
        Proto.writeFrame(out, msg.toByteArray());
    }

    /**
     * A code is 3 bytes in hex. The last two are random; the first is the first byte of the
     * secret, so the app can tell a mistyped code.
     */
    private String newCode(X509Certificate client) throws IOException {
        byte[] tail = new byte[2];
        random.nextBytes(tail);
        byte[] hash = hash(client, tail);
        return HexFormat.of().withUpperCase().formatHex(new byte[]{hash[0], tail[0], tail[1]});
    }

    /**
     * The secret: SHA-256 over the client key's modulus and exponent, the TV key's modulus and
     * exponent (each as unsigned bytes without leading zeros), then the code's last two bytes.
     */
    private byte[] secret(X509Certificate client, String code) throws IOException {
        byte[] codeBytes = HexFormat.of().parseHex(code);
        return hash(client, Arrays.copyOfRange(codeBytes, 1, 3));
    }

    private byte[] hash(X509Certificate client, byte[] tail) throws IOException {
        if (!(client.getPublicKey() instanceof RSAPublicKey c) || !(serverCert.getPublicKey() instanceof RSAPublicKey s)) {
            throw new IOException("the pairing secret needs RSA keys");
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(unsigned(c.getModulus()));
            md.update(unsigned(c.getPublicExponent()));
            md.update(unsigned(s.getModulus()));
            md.update(unsigned(s.getPublicExponent()));
            md.update(tail);
            return md.digest();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] b = value.toByteArray();
        int i = 0;
        while (i < b.length - 1 && b[i] == 0) {
            i++;
        }
        return Arrays.copyOfRange(b, i, b.length);
    }

    // ---- both ----

    /** On the remote port only paired certificates pass; on the pairing port any does. */
    private final class ClientCheck implements X509TrustManager {
        private final boolean pairedOnly;

        ClientCheck(boolean pairedOnly) {
            this.pairedOnly = pairedOnly;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (pairedOnly && !paired.contains(TvStandIn.fingerprint(chain[0]))) {
                TvStandIn.log("remote", "client certificate " + TvStandIn.fingerprint(chain[0]).substring(0, 16)
                    + " was never paired: refused");
                throw new CertificateException("certificate not paired");
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("the TV is no client");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private interface Handler {
        void serve(SSLSocket socket);
    }

    private static void acceptLoop(String part, ServerSocket server, Handler handler) {
        TvStandIn.daemon("tv-" + part, () -> {
            while (true) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    TvStandIn.log(part, "connection from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
                    TvStandIn.daemon("tv-" + part + "-conn", () -> handler.serve(socket));
                } catch (IOException e) {
                    TvStandIn.log(part, "accept failed: " + e.getMessage());
                }
            }
        });
    }

    private static void closeQuietly(SSLSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
