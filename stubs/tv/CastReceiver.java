// Stand-in for the Sara TV app's cast receiver on the TV (the _saracast._tcp. service): takes the
// TCP connections CastTask opens, counts what arrives and prints it. It sends nothing back.
// Part of the TV stand-in program.
package tv;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

final class CastReceiver {
    /** Seconds between progress lines while data arrives. */
    static final int REPORT_SECONDS = 2;

    private final AtomicInteger connections = new AtomicInteger();

    void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, TvStandIn.HOST);
        TvStandIn.daemon("tv-cast", () -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    int number = connections.incrementAndGet();
                    TvStandIn.daemon("tv-cast-conn", () -> receive(socket, number));
                } catch (IOException e) {
                    TvStandIn.log("cast", "accept failed: " + e.getMessage());
                }
            }
        });
    }

    private void receive(Socket socket, int number) {
        String who = "cast #" + number + " from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        TvStandIn.log("cast", who + ": connected");
        long bytes = 0;
        long reads = 0;
        long next = System.currentTimeMillis() + REPORT_SECONDS * 1000L;
        byte[] buf = new byte[65536];
        try (socket) {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                bytes += n;
                reads++;
                if (System.currentTimeMillis() >= next) {
                    TvStandIn.log("cast", who + ": " + bytes + " bytes in " + reads + " reads so far");
                    next = System.currentTimeMillis() + REPORT_SECONDS * 1000L;
                }
            }
        } catch (IOException e) {
            TvStandIn.log("cast", who + ": " + e.getMessage());
        }
        TvStandIn.log("cast", who + ": closed after " + bytes + " bytes in " + reads + " reads");
    }
}
