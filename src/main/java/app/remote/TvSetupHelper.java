package app.remote;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import io.github.beltetia.adb.AdbStream;
import kotlin.LazyKt;

/**
 * Talks to the TV over wireless ADB for the setup, the way back to Google TV and the apps list:
 * finds the TV's pairing and connect services, connects, runs shell commands and installs APKs.
 */
public final class TvSetupHelper {

    // The Google TV and Android TV home screens that Sara replaces.
    public static final List<String> LAUNCHER_PACKAGES = Arrays.asList(
            "com.google.android.apps.tv.launcherx",
            "com.google.android.tvlauncher",
            "com.google.android.leanbacklauncher");

    public final Context context;
    // The key and certificate are made on first use, off the main thread.
    public final Lazy managerLazy = LazyKt.lazy(new ServiceSupplier(this, 5));

    public TvSetupHelper(Context context) {
        this.context = context;
    }

    public final AdbKeyManager adbManager() {
        return (AdbKeyManager) managerLazy.getValue();
    }

    /**
     * Looks for an NSD service type for at most timeoutMillis and returns the resolved endpoints.
     * A non-null host keeps only that host's services. Unless collectAll is set, it returns as
     * soon as the first one resolves.
     */
    public final List<Endpoint> discoverTvServices(String serviceType, String host, long timeoutMillis, boolean collectAll) throws InterruptedException {
        final NsdManager nsd = context.getSystemService(NsdManager.class);
        final List<Endpoint> found = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch first = new CountDownLatch(1);
        NsdManager.DiscoveryListener listener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String type) {
            }

            @Override
            public void onDiscoveryStopped(String type) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                nsd.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo info) {
                        InetAddress address = info.getHost();
                        if (address == null) {
                            return;
                        }
                        String ip = address.getHostAddress();
                        if (host == null || host.equals(ip)) {
                            found.add(new Endpoint(ip, info.getPort()));
                            first.countDown();
                        }
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
            }

            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
            }
        };
        nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
        try {
            if (collectAll) {
                Thread.sleep(timeoutMillis);
            } else {
                first.await(timeoutMillis, TimeUnit.MILLISECONDS);
            }
        } finally {
            try {
                nsd.stopServiceDiscovery(listener);
            } catch (IllegalArgumentException ignored) {
            }
        }
        synchronized (found) {
            return new ArrayList<>(found);
        }
    }

    /**
     * Connects to the TV's ADB and returns "host:port". Takes "host:port" as it is; for a bare
     * host, or none, the TV's connect service is looked up, and a known host falls back to 5555.
     */
    public final String connectToTv(String target) throws Exception {
        String host = target;
        int port = -1;
        if (target != null && target.indexOf(':') > 0 && target.indexOf(':') == target.lastIndexOf(':')) {
            host = target.substring(0, target.indexOf(':'));
            port = Integer.parseInt(target.substring(target.indexOf(':') + 1));
        }
        if (port < 0) {
            List<Endpoint> services = discoverTvServices("_adb-tls-connect._tcp.", host, host == null ? 10 * 1000L : 3 * 1000L, false);
            if (!services.isEmpty()) {
                host = services.get(0).host;
                port = services.get(0).port;
            } else if (host != null) {
                port = 5555;
            } else {
                throw new CastException("Tv niet gevonden. Staat Draadloze foutopsporing aan, en zitten telefoon en tv op hetzelfde wifi?", 0);
            }
        }
        String address = host + ":" + port;
        try {
            adbManager().connect(host, port);
        } catch (IOException e) {
            throw new CastException("Verbinden met " + address + " lukte niet (" + e.getMessage() + "). Staat Draadloze foutopsporing aan?", 0);
        }
        return address;
    }

    public final void connect(String target) throws Exception {
        connectToTv(target);
    }

    // Runs a command in the TV's shell and returns all it printed.
    public final String shell(String command) throws IOException {
        try (AdbStream stream = adbManager().openStream("shell:" + command)) {
            InputStream input = stream.openInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) >= 0) {
                output.write(buf, 0, n);
            }
            return output.toString(StandardCharsets.UTF_8.name());
        }
    }

    public final String runShellCommand(String command) throws IOException {
        return shell(command);
    }

    public final void disconnect() throws IOException {
        adbManager().disconnect();
    }

    public final void disconnectAdb() throws IOException {
        disconnect();
    }

    // True when "pm list packages" names exactly this package.
    public final boolean isPackageInstalled(String packageName) throws IOException {
        for (String line : shell("pm list packages " + packageName).split("\n")) {
            if (line.trim().equals("package:" + packageName)) {
                return true;
            }
        }
        return false;
    }

    // The version code of Sara TV on the TV, or null when it is not there.
    public final Long getInstalledVersionCode() throws IOException {
        Matcher m = Pattern.compile("versionCode=(\\d+)").matcher(shell("dumpsys package online.zenberix.tv | grep -m1 versionCode"));
        return m.find() ? Long.valueOf(m.group(1)) : null;
    }

    // Streams the APK to "cmd package install" and returns what the TV answered.
    public final String installApk(File apk) throws IOException {
        try (AdbStream stream = adbManager().openStream("exec:cmd package install -r --user current -S " + apk.length())) {
            OutputStream output = stream.openOutputStream();
            try (FileInputStream input = new FileInputStream(apk)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = input.read(buf)) >= 0) {
                    output.write(buf, 0, n);
                }
            }
            output.flush();
            return readStreamOutput(stream, Pattern.compile("Success|Failure"), 120L).trim();
        }
    }

    /**
     * Reads the stream until its text matches regex (a Regex or Pattern, used by its pattern
     * text), the TV closes it, or the seconds have passed; returns what arrived.
     */
    public static String readStreamOutput(AdbStream stream, Object regex, long seconds) throws IOException {
        Pattern pattern = Pattern.compile(regex.toString());
        InputStream input = stream.openInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < deadline) {
            if (input.available() > 0) {
                int n = input.read(buf);
                output.write(buf, 0, n);
                if (pattern.matcher(output.toString(StandardCharsets.UTF_8.name())).find()) {
                    break;
                }
            } else if (stream.isClosed()) {
                break;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return output.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing
     * part counts as 0. Negative, zero or positive, as compareTo.
     */
    public static int compareVersions(String a, String b) {
        String[] left = a.split("[.-]");
        String[] right = b.split("[.-]");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? leadingNumber(left[i]) : 0;
            long r = i < right.length ? leadingNumber(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    // The digits a version part starts with, or 0 when there are none.
    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
