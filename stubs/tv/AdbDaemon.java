// Stand-in for the TV's ADB daemon with wireless debugging on (part of the TV stand-in, TvStandIn):
// a pairing port that shows (prints) its six-digit code, a connect port for paired phones, and
// "shell:"/"exec:" streams running the commands the app sends against the TV's state in memory:
// packages with versions and enabled flags, global settings, the home screen, grants and app ops.
// It speaks the plain protocol of the ADB client stand-in (io.github.beltetia.adb, described in
// AbsAdbConnectionManager). Ports and code: system properties tv.adb.pairing.port (37100),
// tv.adb.port (5555), tv.adb.code (random); 0 picks a free port.
package tv;

import static io.github.beltetia.adb.AdbConnection.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps a simulated TV's packages, global settings, properties and home screen in static maps, and
 * serves them over two listeners that start() opens once. Each accepted socket gets its own
 * thread. On the pairing port, pair() checks the code and records the phone's certificate hash in
 * paired. On the connect port, serve() admits only a recorded certificate whose key signs a fresh
 * nonce, then routes OPEN, WRTE and CLSE frames to Stream objects by id. Each opened stream runs
 * its command on another thread through run(), execute() and command(), which change the shared
 * state under the class lock.
 */
public final class AdbDaemon {

    /** One installed package. */
    public static final class Pkg {
        public final String name;
        public long versionCode;
        public String versionName;
        public boolean enabled = true;
        /** Activity shown in the TV's app row (LEANBACK_LAUNCHER), or null. */
        public final String launcherActivity;
        /** Activity answering the home key (HOME), or null. */
        public final String homeActivity;
        public final Set<String> granted = new LinkedHashSet<>();
        public final Map<String, String> appOps = new LinkedHashMap<>();

        public Pkg(String name, long versionCode, String versionName, String launcherActivity, String homeActivity) {
            this.name = name;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.launcherActivity = launcherActivity;
            this.homeActivity = homeActivity;
        }
    }

    /** The TV's state; what the app sends changes it. */
    public static final Map<String, Pkg> packages = new LinkedHashMap<>();
    public static final Map<String, String> settings = new LinkedHashMap<>();
    public static final Map<String, String> props = new LinkedHashMap<>();
    /** Home chosen with set-home-activity (a component), or null for the system's own. */
    public static String preferredHome;
    /** Component on screen after the last home key, or null. */
    public static String foreground;
    /** SHA-256 of each paired certificate, with the phone's name. */
    public static final Map<String, String> paired = new ConcurrentHashMap<>();

    public static String pairingCode;
    public static int pairingPort;
    public static int connectPort;
    private static boolean started;

    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // A Google TV as it comes: its launchers, some apps, wireless debugging on.
        add(new Pkg("com.google.android.apps.tv.launcherx", 1410000L, "1.41.0", null, ".home.HomeActivity"));
        add(new Pkg("com.google.android.tvlauncher", 1210000L, "1.21.0", null, ".MainActivity"));
        add(new Pkg("com.google.android.youtube.tv", 500031L, "5.00.31", ".activity.ShellActivity", null));
        add(new Pkg("com.netflix.ninja", 60301L, "8.42.0", ".MainActivity", null));
        add(new Pkg("com.android.tv.settings", 340000L, "1.0", ".MainSettings", null));
        add(new Pkg("com.google.android.apps.mediashell", 420000L, "1.72", null, null));
        settings.put("adb_wifi_enabled", "1");
        props.put("ro.product.model", "Google TV Streamer");
        props.put("ro.product.cpu.abilist", "arm64-v8a,armeabi-v7a,armeabi");
        props.put("ro.build.version.sdk", "34");
    }

    private AdbDaemon() {
    }

    private static void add(Pkg pkg) {
        packages.put(pkg.name, pkg);
    }

    /** Starts the pairing and connect listeners and returns. */
    public static void start() throws Exception {
        synchronized (AdbDaemon.class) {
            if (started) {
                return;
            }
            started = true;
        }
        pairingCode = System.getProperty("tv.adb.code", String.format("%06d", RANDOM.nextInt(1000000)));
        ServerSocket pairing = new ServerSocket(Integer.getInteger("tv.adb.pairing.port", 37100), 50, TvStandIn.HOST);
        ServerSocket connect = new ServerSocket(Integer.getInteger("tv.adb.port", 5555), 50, TvStandIn.HOST);
        pairingPort = pairing.getLocalPort();
        connectPort = connect.getLocalPort();
        TvStandIn.daemon("adb-pairing", () -> accept(pairing, true));
        TvStandIn.daemon("adb-connect", () -> accept(connect, false));
        TvStandIn.log("adb", "wireless debugging: pairing code " + pairingCode + " on port " + pairingPort
            + " (_adb-tls-pairing._tcp.), connect port " + connectPort + " (_adb-tls-connect._tcp.)");
    }

    private static void accept(ServerSocket server, boolean pairing) {
        while (true) {
            try {
                Socket socket = server.accept();
                TvStandIn.daemon("adb-client", () -> {
                    try (socket) {
                        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                        if (!wirelessDebugging()) {
                            TvStandIn.log("adb", "refused " + socket.getRemoteSocketAddress() + ": wireless debugging is off");
                            return;
                        }
                        if (pairing) {
                            pair(in, out);
                        } else {
                            serve(in, out);
                        }
                    } catch (Exception e) {
                        TvStandIn.log("adb", "connection ended: " + e);
                    }
                });
            } catch (IOException e) {
                TvStandIn.log("adb", "listener stopped: " + e);
                return;
            }
        }
    }

    private static synchronized boolean wirelessDebugging() {
        return !"0".equals(settings.get("adb_wifi_enabled"));
    }

    // The phone proves it knows the code with an HMAC over the nonce and its certificate.
    private static void pair(DataInputStream in, DataOutputStream out) throws Exception {
        // Real wireless pairing runs SPAKE2 over TLS with the six-digit code; here the code only
        // keys an HMAC-SHA256 over the nonce and the certificate, sent in plain frames.
        byte[] nonce = new byte[32];
        RANDOM.nextBytes(nonce);
        writeFrame(out, PAIR, 0, 0, nonce);
        Frame f = readFrame(in);
        int macLength = f.arg0;
        int certLength = f.arg1;
        byte[] proof = Arrays.copyOfRange(f.payload, 0, macLength);
        byte[] cert = Arrays.copyOfRange(f.payload, macLength, macLength + certLength);
        String name = new String(f.payload, macLength + certLength, f.payload.length - macLength - certLength, StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(pairingCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(nonce);
        if (f.command != PAIR || !MessageDigest.isEqual(mac.doFinal(cert), proof)) {
            TvStandIn.log("adb", "pairing with " + name + " refused: wrong code");
            writeFrame(out, CLSE, 0, 0, "wrong pairing code, authentication failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        paired.put(sha256(cert), name);
        TvStandIn.log("adb", "paired with " + name + " (" + sha256(cert).substring(0, 16) + "…)");
        writeFrame(out, OKAY, 0, 0, props.get("ro.product.model").getBytes(StandardCharsets.UTF_8));
    }

    // A paired phone signs the nonce; then its streams are served until it disconnects.
    private static void serve(DataInputStream in, DataOutputStream out) throws Exception {
        // Real wireless debugging authenticates the paired key in a TLS handshake; here nothing is
        // encrypted, and the phone instead signs this nonce in an AUTH frame.
        byte[] nonce = new byte[32];
        RANDOM.nextBytes(nonce);
        writeFrame(out, AUTH, 0, 0, nonce);
        Frame f = readFrame(in);
        byte[] certBytes = Arrays.copyOfRange(f.payload, 0, f.arg1);
        byte[] signature = Arrays.copyOfRange(f.payload, f.arg1, f.payload.length);
        String name = paired.get(sha256(certBytes));
        if (f.command != AUTH || name == null) {
            TvStandIn.log("adb", "connection refused: phone not paired");
            writeFrame(out, CLSE, 0, 0, "this device is not paired, authentication failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(certBytes));
        Signature verifier = Signature.getInstance("SHA256with" + cert.getPublicKey().getAlgorithm());
        verifier.initVerify(cert.getPublicKey());
        verifier.update(nonce);
        if (!verifier.verify(signature)) {
            TvStandIn.log("adb", "connection refused: signature of " + name + " did not verify");
            writeFrame(out, CLSE, 0, 0, "signature did not verify, authentication failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        writeFrame(out, CNXN, 0, 0, ("device::ro.product.model=" + props.get("ro.product.model") + ";").getBytes(StandardCharsets.UTF_8));
        TvStandIn.log("adb", "connected: " + name + " (api " + f.arg0 + ")");

        Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        int lastId = 0;
        try {
            while (true) {
                Frame frame = readFrame(in);
                if (frame.command == OPEN) {
                    Stream stream = new Stream(out, ++lastId, frame.arg0);
                    streams.put(stream.id, stream);
                    String destination = new String(frame.payload, StandardCharsets.UTF_8);
                    synchronized (out) {
                        // Every OPEN is answered with OKAY, even for an unknown service; real adbd
                        // answers such an open with CLSE, while run() here writes an error line
                        // and then closes.
                        writeFrame(out, OKAY, stream.id, stream.peer, new byte[0]);
                    }
                    TvStandIn.daemon("adb-" + destination, () -> {
                        try {
                            run(destination, stream);
                        } catch (IOException e) {
                            TvStandIn.log("adb", destination + " ended: " + e);
                        }
                        streams.remove(stream.id);
                        stream.close();
                    });
                } else if (frame.command == WRTE) {
                    Stream stream = streams.get(frame.arg1);
                    if (stream != null) {
                        stream.input.add(frame.payload);
                    }
                } else if (frame.command == CLSE) {
                    Stream stream = streams.remove(frame.arg1);
                    if (stream != null) {
                        stream.peerClosed = true;
                        stream.input.add(new byte[0]);
                    }
                }
            }
        } catch (IOException e) {
            TvStandIn.log("adb", "disconnected: " + name);
            for (Stream stream : streams.values()) {
                stream.peerClosed = true;
                stream.input.add(new byte[0]);
            }
        }
    }

    /** One open service: what the phone writes is queued; output goes back as WRTE frames. */
    static final class Stream {
        final DataOutputStream out;
        final int id;
        final int peer;
        final LinkedBlockingQueue<byte[]> input = new LinkedBlockingQueue<>();
        volatile boolean peerClosed;
        private byte[] current = new byte[0];
        private int pos;

        Stream(DataOutputStream out, int id, int peer) {
            this.out = out;
            this.id = id;
            this.peer = peer;
        }

        /** Reads exactly n bytes the phone sent, or fewer if it closes the stream. */
        byte[] read(long n) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while (buffer.size() < n) {
                if (pos >= current.length) {
                    if (peerClosed && input.isEmpty()) {
                        break;
                    }
                    try {
                        current = input.take();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    pos = 0;
                    continue;
                }
                int take = (int) Math.min(n - buffer.size(), current.length - pos);
                buffer.write(current, pos, take);
                pos += take;
            }
            return buffer.toByteArray();
        }

        void write(String text) throws IOException {
            if (peerClosed || text.isEmpty()) {
                return;
            }
            synchronized (out) {
                writeFrame(out, WRTE, id, peer, text.getBytes(StandardCharsets.UTF_8));
            }
        }

        void close() {
            if (peerClosed) {
                return;
            }
            try {
                synchronized (out) {
                    writeFrame(out, CLSE, id, peer, new byte[0]);
                }
            } catch (IOException ignored) {
            }
        }
    }

    // "shell:cmd" and "exec:cmd" both run cmd; "a | grep [-m N] b" filters the output of a.
    private static void run(String destination, Stream stream) throws IOException {
        int colon = destination.indexOf(':');
        String service = colon < 0 ? destination : destination.substring(0, colon);
        if (!service.equals("shell") && !service.equals("exec")) {
            stream.write("error: unknown service " + service + "\n");
            return;
        }
        String command = destination.substring(colon + 1).trim();
        TvStandIn.log("adb", service + ": " + command);
        // Unlike /system/bin/sh, no quoting or other operators are parsed: every '|' splits the
        // command, and each stage after the first must be grep.
        String[] parts = command.split("\\|");
        String output = execute(words(parts[0]), stream);
        for (int i = 1; i < parts.length; i++) {
            output = grep(words(parts[i]), output);
        }
        stream.write(output);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * Matches by plain substring, not as a regular expression as real grep does, and with no
     * pattern it prints nothing instead of a usage error.
     */
    private static String grep(List<String> args, String input) {
        if (args.isEmpty() || !args.get(0).equals("grep")) {
            return "/system/bin/sh: " + (args.isEmpty() ? "" : args.get(0)) + ": inaccessible or not found\n";
        }
        int max = Integer.MAX_VALUE;
        String pattern = null;
        for (int i = 1; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.startsWith("-m")) {
                max = Integer.parseInt(arg.length() > 2 ? arg.substring(2) : args.get(++i));
            } else {
                pattern = arg;
            }
        }
        StringBuilder out = new StringBuilder();
        for (String line : input.split("\n")) {
            if (max > 0 && pattern != null && line.contains(pattern)) {
                out.append(line).append('\n');
                max--;
            }
        }
        return out.toString();
    }

    // Options like "--user 0" and "-r" are dropped; what is left are the operands.
    private static List<String> operands(List<String> args, int from) {
        List<String> operands = new ArrayList<>();
        for (int i = from; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.equals("--user") || arg.equals("-S") || arg.equals("-a") || arg.equals("-c")) {
                i++;
            } else if (!arg.startsWith("-")) {
                operands.add(arg);
            }
        }
        return operands;
    }

    private static String option(List<String> args, String name) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    private static String execute(List<String> args, Stream stream) throws IOException {
        // The APK of an install is read before the TV's state is locked.
        byte[] apk = null;
        if (args.size() > 2 && args.get(0).equals("cmd") && args.get(2).equals("install")) {
            String size = option(args, "-S");
            apk = stream.read(size == null ? Long.MAX_VALUE : Long.parseLong(size));
        }
        synchronized (AdbDaemon.class) {
            return command(args, apk);
        }
    }

    private static String command(List<String> args, byte[] apk) {
        String program = args.isEmpty() ? "" : args.get(0);
        String sub = args.size() > 1 ? args.get(1) : "";
        switch (program) {
            case "pm" -> {
                List<String> ops = operands(args, 2);
                switch (sub) {
                    case "list" -> {
                        // pm list packages [filter]
                        String filter = ops.size() > 1 ? ops.get(1) : "";
                        StringBuilder out = new StringBuilder();
                        for (Pkg pkg : packages.values()) {
                            if (pkg.name.contains(filter)) {
                                out.append("package:").append(pkg.name).append('\n');
                            }
                        }
                        return out.toString();
                    }
                    case "enable", "disable-user" -> {
                        Pkg pkg = ops.isEmpty() ? null : packages.get(ops.get(0));
                        if (pkg == null) {
                            return "Error: Unknown package: " + (ops.isEmpty() ? "" : ops.get(0)) + "\n";
                        }
                        // The chosen home screen stays chosen when a launcher comes back.
                        boolean enable = sub.equals("enable");
                        pkg.enabled = enable;
                        TvStandIn.log("adb", pkg.name + (enable ? " enabled" : " disabled"));
                        return "Package " + pkg.name + " new state: " + (enable ? "enabled" : "disabled-user") + "\n";
                    }
                    case "grant" -> {
                        Pkg pkg = ops.isEmpty() ? null : packages.get(ops.get(0));
                        if (pkg == null || ops.size() < 2) {
                            return "Exception occurred while executing 'grant':\njava.lang.IllegalArgumentException: Unknown package: "
                                + (ops.isEmpty() ? "" : ops.get(0)) + "\n";
                        }
                        // Any permission name is recorded, whereas real pm grant refuses
                        // permissions that are unknown or not grantable at runtime.
                        pkg.granted.add(ops.get(1));
                        TvStandIn.log("adb", pkg.name + " granted " + ops.get(1));
                        return "";
                    }
                    default -> {
                        return "Unknown command: " + sub + "\n";
                    }
                }
            }
            case "cmd" -> {
                // Only the package service exists here; real cmd reaches every system service.
                if (!sub.equals("package") || args.size() < 3) {
                    return "Can't find service: " + sub + "\n";
                }
                String action = args.get(2);
                List<String> ops = operands(args, 3);
                switch (action) {
                    case "install" -> {
                        return install(apk, args.contains("-r")) + "\n";
                    }
                    case "install-existing" -> {
                        // Only checks that the package is known and changes no state, where the
                        // real command installs an existing package for the user.
                        String name = ops.isEmpty() ? "" : ops.get(0);
                        return packages.containsKey(name) ? "Package " + name + " installed for user: 0\n"
                            : "android.content.pm.PackageManager$NameNotFoundException: Package " + name + " doesn't exist\n";
                    }
                    case "set-home-activity" -> {
                        String component = ops.isEmpty() ? "" : ops.get(0);
                        Pkg pkg = packages.get(component.split("/")[0]);
                        if (pkg == null || !pkg.enabled || !component.contains("/") && pkg.homeActivity == null) {
                            return "Error: component " + component + " not found\n";
                        }
                        // A package alone stands for its home activity.
                        if (!component.contains("/")) {
                            component = pkg.name + "/" + pkg.homeActivity;
                        }
                        preferredHome = component;
                        TvStandIn.log("adb", "home screen is now " + component);
                        return "Success\n";
                    }
                    case "query-activities" -> {
                        // Only the category is read and the -a action is dropped, so any category
                        // other than HOME lists the app-row activities; real query-activities
                        // matches the whole intent.
                        boolean home = "android.intent.category.HOME".equals(option(args, "-c"));
                        StringBuilder out = new StringBuilder();
                        int count = 0;
                        for (Pkg pkg : packages.values()) {
                            String activity = home ? pkg.homeActivity : pkg.launcherActivity;
                            if (pkg.enabled && activity != null) {
                                out.append(pkg.name).append('/').append(activity).append('\n');
                                count++;
                            }
                        }
                        return count + " activities found:\n" + out;
                    }
                    default -> {
                        return "Unknown command: " + action + "\n";
                    }
                }
            }
            case "dumpsys" -> {
                // The real dump has many more fields; enabled uses PackageManager's state numbers,
                // 0 for default and 3 for disabled by the user.
                Pkg pkg = sub.equals("package") && args.size() > 2 ? packages.get(args.get(2)) : null;
                if (pkg == null) {
                    return "Unable to find package: " + (args.size() > 2 ? args.get(2) : "") + "\n";
                }
                return "Packages:\n  Package [" + pkg.name + "]:\n    versionCode=" + pkg.versionCode + "\n    versionName="
                    + pkg.versionName + "\n    User 0: installed=true enabled=" + (pkg.enabled ? 0 : 3) + "\n";
            }
            case "settings" -> {
                List<String> ops = operands(args, 2);
                // Only the global table is kept; real settings also takes the system and secure
                // tables.
                if (sub.equals("put") && ops.size() == 3 && ops.get(0).equals("global")) {
                    settings.put(ops.get(1), ops.get(2));
                    TvStandIn.log("adb", "settings: global " + ops.get(1) + " = " + ops.get(2)
                        + (ops.get(1).equals("adb_wifi_enabled") && ops.get(2).equals("0") ? " (wireless debugging off)" : ""));
                    return "";
                }
                if (sub.equals("get") && ops.size() == 2 && ops.get(0).equals("global")) {
                    return settings.getOrDefault(ops.get(1), "null") + "\n";
                }
                return "usage: settings put global NAME VALUE\n";
            }
            case "appops" -> {
                List<String> ops = operands(args, 2);
                Pkg pkg = ops.isEmpty() ? null : packages.get(ops.get(0));
                if (!sub.equals("set") || pkg == null || ops.size() < 3) {
                    return "Error: Unknown package\n";
                }
                pkg.appOps.put(ops.get(1), ops.get(2));
                TvStandIn.log("adb", pkg.name + " app op " + ops.get(1) + " = " + ops.get(2));
                return "";
            }
            case "input" -> {
                if (!sub.equals("keyevent") || args.size() < 3) {
                    return "usage: input keyevent KEYCODE\n";
                }
                String key = args.get(2);
                if (key.equals("KEYCODE_HOME") || key.equals("3")) {
                    foreground = home();
                    TvStandIn.log("adb", "home key: " + (foreground == null ? "no home screen" : foreground + " opened"));
                } else {
                    TvStandIn.log("adb", "key " + key);
                }
                return "";
            }
            case "getprop" -> {
                // With no name, real getprop lists every property; here that gives an empty line.
                return props.getOrDefault(sub, "") + "\n";
            }
            default -> {
                return "/system/bin/sh: " + program + ": inaccessible or not found\n";
            }
        }
    }

    // The chosen home screen while its package is enabled, else the first enabled launcher.
    private static String home() {
        if (preferredHome != null) {
            Pkg pkg = packages.get(preferredHome.split("/")[0]);
            if (pkg != null && pkg.enabled) {
                return preferredHome;
            }
        }
        for (Pkg pkg : packages.values()) {
            if (pkg.enabled && pkg.homeActivity != null) {
                return pkg.name + "/" + pkg.homeActivity;
            }
        }
        return null;
    }

    // Reads package, versionCode and versionName from the APK's binary manifest.
    private static String install(byte[] apk, boolean replace) {
        Map<String, String> manifest;
        try {
            manifest = readManifest(apk);
        } catch (Exception e) {
            return "Failure [INSTALL_PARSE_FAILED_NOT_APK: " + e.getMessage() + "]";
        }
        String name = manifest.get("package");
        if (name == null || manifest.get("versionCode") == null) {
            return "Failure [INSTALL_PARSE_FAILED_MANIFEST_MALFORMED]";
        }
        long code = Long.parseLong(manifest.get("versionCode"));
        // There is no signature check: a replacement is accepted whatever key signed it, where the
        // real installer fails with INSTALL_FAILED_UPDATE_INCOMPATIBLE.
        Pkg old = packages.get(name);
        if (old != null && !replace) {
            return "Failure [INSTALL_FAILED_ALREADY_EXISTS: Attempt to re-install " + name + " without first uninstalling.]";
        }
        if (old != null && code < old.versionCode) {
            return "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]";
        }
        if (old == null) {
            add(new Pkg(name, code, manifest.get("versionName"), null, null));
        } else {
            old.versionCode = code;
            old.versionName = manifest.get("versionName");
        }
        TvStandIn.log("adb", "installed " + name + " " + manifest.get("versionName") + " (" + code + "), " + apk.length + " bytes");
        return "Success";
    }

    /** The attributes of the manifest element of AndroidManifest.xml (Android's binary XML). */
    static Map<String, String> readManifest(byte[] apk) throws IOException {
        byte[] xml = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals("AndroidManifest.xml")) {
                    xml = zip.readAllBytes();
                    break;
                }
            }
        }
        if (xml == null) {
            throw new IOException("no AndroidManifest.xml");
        }
        ByteBuffer b = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        List<String> strings = new ArrayList<>();
        int at = b.getShort(2) & 0xffff;
        while (at + 8 <= xml.length) {
            int type = b.getShort(at) & 0xffff;
            int headerSize = b.getShort(at + 2) & 0xffff;
            int size = b.getInt(at + 4);
            if (type == 0x0001) {
                // String pool: count, styles, flags, strings start; then the offsets.
                int count = b.getInt(at + 8);
                boolean utf8 = (b.getInt(at + 16) & 0x100) != 0;
                int start = at + b.getInt(at + 20);
                for (int i = 0; i < count; i++) {
                    strings.add(poolString(b, start + b.getInt(at + headerSize + 4 * i), utf8));
                }
            } else if (type == 0x0102) {
                // Start element: namespace, name, then attributes of 20 bytes each.
                int ext = at + headerSize;
                String element = strings.get(b.getInt(ext + 4));
                if (element.equals("manifest")) {
                    int attrStart = b.getShort(ext + 8) & 0xffff;
                    int attrSize = b.getShort(ext + 10) & 0xffff;
                    int attrCount = b.getShort(ext + 12) & 0xffff;
                    Map<String, String> attributes = new LinkedHashMap<>();
                    for (int i = 0; i < attrCount; i++) {
                        int a = ext + attrStart + i * attrSize;
                        String attr = strings.get(b.getInt(a + 4));
                        int raw = b.getInt(a + 8);
                        int dataType = b.get(a + 15) & 0xff;
                        int data = b.getInt(a + 16);
                        String value = raw != -1 ? strings.get(raw)
                            : dataType == 0x03 ? strings.get(data) : Integer.toUnsignedString(data);
                        attributes.put(attr, value);
                    }
                    return attributes;
                }
            }
            at += size;
        }
        throw new IOException("no manifest element");
    }

    private static String poolString(ByteBuffer b, int at, boolean utf8) {
        if (utf8) {
            // Length in characters, then in bytes; each one or two bytes.
            at += (b.get(at) & 0x80) != 0 ? 2 : 1;
            int length = b.get(at) & 0xff;
            if ((length & 0x80) != 0) {
                length = ((length & 0x7f) << 8) | (b.get(at + 1) & 0xff);
                at += 2;
            } else {
                at += 1;
            }
            return new String(b.array(), at, length, StandardCharsets.UTF_8);
        }
        int length = b.getShort(at) & 0xffff;
        if ((length & 0x8000) != 0) {
            length = ((length & 0x7fff) << 16) | (b.getShort(at + 2) & 0xffff);
            at += 4;
        } else {
            at += 2;
        }
        return new String(b.array(), at, length * 2, StandardCharsets.UTF_16LE);
    }

    private static String sha256(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }
}
