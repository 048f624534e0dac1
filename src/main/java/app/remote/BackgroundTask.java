package app.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

/**
 * Background job of three arguments, picked by kind: 0 opens an app on the tv (TvAppLauncher,
 * package name, label), 1 starts pairing (ConnectionManager, host, PairingUiUpdater), 2 sends the
 * typed pairing code (ConnectionManager, code, PairingUiUpdater), 4 ends the subnet scan
 * (NetworkProber, done callback, probe pool).
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public BackgroundTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TvAppLauncher launcher = (TvAppLauncher) this.target;
                String packageName = (String) this.first;
                String label = (String) this.second;
                // The Sara TV agent opens the app (command 3: package name in, 1 back once open).
                boolean opened = false;
                try (Socket socket = launcher.connect(3)) {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeUTF(packageName);
                    out.flush();
                    opened = new DataInputStream(socket.getInputStream()).readInt() == 1;
                } catch (Exception e) {
                    // no agent, or it could not open the app: the app link below
                }
                if (opened) {
                    launcher.mainHandler.post(new OpenedNotifier(launcher, label, 0));
                } else if (launcher.remote.state == ConnectionState.CONNECTED) {
                    // Without the agent the remote connection asks the tv to open it (field 90),
                    // which gives no answer.
                    launcher.remote.send(new StringMessage("market://launch?id=" + packageName, 2));
                    launcher.mainHandler.post(new OpenedNotifier(launcher, label, 1));
                } else {
                    launcher.mainHandler.post(new UiUpdateTask(launcher, false, label));
                }
                return;
            }
            case 1: {
                ConnectionManager cm = (ConnectionManager) this.target;
                PairingUiUpdater ui = (PairingUiUpdater) this.second;
                // Pairing request, options and configuration on 6467; then the tv shows a code.
                try {
                    cm.close();
                    SSLSocket socket = TlsSockets.connectTls((String) this.first, 6467, 10000);
                    cm.pendingSocket = socket;
                    cm.input = new BufferedInputStream(socket.getInputStream());
                    for (int step = 6; step <= 8; step++) {
                        ConnectionManager.writeFrame(socket, new RemoteMessageBuilder(step));
                        ConnectionManager.readFrame(cm.input);
                    }
                    cm.handler.post(new ToastRunnable(ui, 0));
                } catch (Exception e) {
                    cm.handler.post(new ToastRunnable(ui, 1));
                }
                return;
            }
            case 2: {
                ConnectionManager cm = (ConnectionManager) this.target;
                PairingUiUpdater ui = (PairingUiUpdater) this.second;
                String code = ((String) this.first).toUpperCase(Locale.ROOT);
                if (!code.matches("[0-9A-F]{6}")) {
                    cm.handler.post(new MessagePoster(ui, 1));
                    return;
                }
                SSLSocket socket = cm.pendingSocket;
                if (socket == null) {
                    cm.handler.post(new MessagePoster(ui, 0));
                    return;
                }
                try {
                    // The secret: SHA-256 over both keys and the last four hex digits; its first
                    // byte must equal the first two.
                    RSAPublicKey client = (RSAPublicKey) socket.getSession().getLocalCertificates()[0].getPublicKey();
                    RSAPublicKey server = (RSAPublicKey) socket.getSession().getPeerCertificates()[0].getPublicKey();
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    for (BigInteger part : new BigInteger[]{client.getModulus(), client.getPublicExponent(),
                            server.getModulus(), server.getPublicExponent()}) {
                        sha.update(ConnectionManager.toUnsignedBytes(part));
                    }
                    int digits = Integer.parseInt(code, 16);
                    sha.update(new byte[]{(byte) (digits >> 8), (byte) digits});
                    byte[] secret = sha.digest();
                    if (secret[0] != (byte) (digits >> 16)) {
                        cm.handler.post(new MessagePoster(ui, 2));
                        return;
                    }
                    ConnectionManager.writeFrame(socket, new PayloadMessage(secret, 1));
                    ConnectionManager.readFrame(cm.input);
                    cm.handler.post(new MessagePoster(ui, 3));
                    cm.close();
                    cm.connect(cm.host);
                } catch (Exception e) {
                    cm.handler.post(new MessagePoster(ui, 4));
                }
                return;
            }
            case 4: {
                NetworkProber prober = (NetworkProber) this.target;
                ActivityActions done = (ActivityActions) this.first;
                ExecutorService pool = (ExecutorService) this.second;
                // The pool is shut down already: this waits for the queued probes, then frees
                // the prober for the next scan and runs done on the main thread.
                prober.searching = true;
                try {
                    pool.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException ignored) {
                }
                prober.searching = false;
                prober.cancelled = false;
                new Handler(Looper.getMainLooper()).post(done::invoke);
                return;
            }
        }
    }
}
