// Stand-in for the Sara TV app's cast receiver on the TV (the _saracast._tcp. service): takes the
// TCP connections CastTask opens, reads its frames (type byte, int length, payload), counts what
// arrives and prints it. It sends nothing back. Part of the TV stand-in program.
package tv;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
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

    /** What the last connection sent: hello name, video size and frame counts by type. */
    static volatile String received = "";

    private void receive(Socket socket, int number) {
        String who = "cast #" + number + " from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        TvStandIn.log("cast", who + ": connected");
        received = "";
        long bytes = 0;
        long[] frames = new long[4];
        String hello = null;
        String size = null;
        long next = System.currentTimeMillis() + REPORT_SECONDS * 1000L;
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
            int type;
            while ((type = in.read()) >= 0) {
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                bytes += 5 + payload.length;
                if (type == 0) {
                    hello = new String(payload, StandardCharsets.UTF_8);
                    TvStandIn.log("cast", who + ": hello from " + hello);
                } else if (type == 1) {
                    ByteBuffer b = ByteBuffer.wrap(payload);
                    size = b.getInt() + "x" + b.getInt();
                    TvStandIn.log("cast", who + ": video size " + size);
                } else if (type > 3) {
                    TvStandIn.log("cast", who + ": unknown frame type " + type);
                    continue;
                }
                frames[type]++;
                received = "hello=" + hello + " size=" + size + " video=" + frames[2] + " audio=" + frames[3];
                if (System.currentTimeMillis() >= next) {
                    TvStandIn.log("cast", who + ": " + bytes + " bytes, " + received);
                    next = System.currentTimeMillis() + REPORT_SECONDS * 1000L;
                }
            }
        } catch (EOFException e) {
            TvStandIn.log("cast", who + ": cut off inside a frame");
        } catch (IOException e) {
            TvStandIn.log("cast", who + ": " + e.getMessage());
        }
        TvStandIn.log("cast", who + ": closed after " + bytes + " bytes, " + received);
    }
}
