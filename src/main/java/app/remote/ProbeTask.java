package app.remote;

import android.net.Network;
import android.os.Handler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes one address of the Wi-Fi subnet over that network. A tv's remote service (6466) goes to
 * the collector (atvFound), the Sara TV agent (47800) to onFound; both run on the main thread.
 */
public final class ProbeTask implements Runnable {
    public final NetworkProber prober;
    public final Network network;
    public final String host;
    public final ActionHandler onFound;
    public final HostCollector collector;

    public ProbeTask(NetworkProber prober, Network network, String host, ActionHandler onFound, HostCollector collector) {
        this.prober = prober;
        this.network = network;
        this.host = host;
        this.onFound = onFound;
        this.collector = collector;
    }

    @Override
    public final void run() {
        Handler main = new Handler(prober.context.getMainLooper());
        if (answers(6466)) {
            main.post(new BackgroundTask2(collector, host, 4));
        }
        if (answers(47800)) {
            main.post(new BackgroundTask2(onFound, host, 3));
        }
    }

    // A port answers when a connection opens within 300 ms.
    private boolean answers(int port) {
        try (Socket socket = network.getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(host, port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
