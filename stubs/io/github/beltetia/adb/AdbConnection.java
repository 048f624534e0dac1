// Stand-in for the ADB client library's connection (io.github.beltetia.adb): one connection to the
// TV stand-in's daemon (tv.AdbDaemon) carrying several streams. Frames are described in
// AbsAdbConnectionManager. Its reader runs as DeferredTask kind 0, which calls a(AdbConnection).
package io.github.beltetia.adb;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class AdbConnection implements Closeable {

    public static final int PAIR = 0x52494150;
    public static final int AUTH = 0x48545541;
    public static final int CNXN = 0x4e584e43;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int WRTE = 0x45545257;
    public static final int CLSE = 0x45534c43;

    /** One frame of the wire protocol; the TV stand-in's daemon reads and writes the same. */
    public static final class Frame {
        public final int command;
        public final int arg0;
        public final int arg1;
        public final byte[] payload;

        Frame(int command, int arg0, int arg1, byte[] payload) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.payload = payload;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final long timeoutMillis;
    private final Map<Integer, AdbStream> streams = new ConcurrentHashMap<>();
    private int lastId;
    volatile boolean closed;

    AdbConnection(Socket socket, DataInputStream in, DataOutputStream out, long timeoutMillis) {
        this.socket = socket;
        this.in = in;
        this.out = out;
        this.timeoutMillis = timeoutMillis;
        Thread reader = new Thread(new DeferredTask(this, 0), "adb-connection");
        reader.setDaemon(true);
        reader.start();
    }

    // The reader: hands the TV's frames to their streams until the connection ends.
    public static void readLoop(AdbConnection connection) {
        try {
            while (true) {
                Frame frame = readFrame(connection.in);
                AdbStream stream = connection.streams.get(frame.arg1);
                if (stream == null) {
                    continue;
                }
                if (frame.command == OKAY) {
                    stream.opened(frame.arg0);
                } else if (frame.command == WRTE) {
                    // Incoming data is only queued for the reader, with no OKAY sent back; in the
                    // ADB protocol the receiving side answers each WRTE with OKAY before the peer
                    // may write more on that stream.
                    stream.received(frame.payload);
                } else if (frame.command == CLSE) {
                    connection.streams.remove(frame.arg1);
                    stream.closedByPeer();
                }
            }
        } catch (IOException e) {
            // Connection ended: every open stream ends too.
        }
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }

    AdbStream open(String destination) throws IOException {
        AdbStream stream;
        synchronized (this) {
            stream = new AdbStream(this, ++lastId);
        }
        streams.put(stream.localId, stream);
        send(OPEN, stream.localId, 0, destination.getBytes(StandardCharsets.UTF_8));
        try {
            if (!stream.openLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new IOException("no answer from the tv for " + destination);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (stream.remoteId == 0) {
            throw new IOException("the tv refused " + destination);
        }
        return stream;
    }

    void forget(AdbStream stream) {
        streams.remove(stream.localId);
    }

    void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
        synchronized (out) {
            writeFrame(out, command, arg0, arg1, payload);
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        socket.close();
        for (AdbStream stream : streams.values()) {
            stream.closedByPeer();
        }
        streams.clear();
    }

    public static Frame readFrame(DataInputStream in) throws IOException {
        int command;
        try {
            command = in.readInt();
        } catch (EOFException e) {
            throw new EOFException("the tv closed the connection");
        }
        int arg0 = in.readInt();
        int arg1 = in.readInt();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new Frame(command, arg0, arg1, payload);
    }

    /**
     * Each frame here is four big-endian ints and then the payload, with no checksum or magic
     * word, whereas the ADB wire format starts every message with six little-endian 32-bit words:
     * command, arg0, arg1, payload length, checksum and the command's bitwise complement.
     */
    public static void writeFrame(DataOutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        out.writeInt(command);
        out.writeInt(arg0);
        out.writeInt(arg1);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }
}
