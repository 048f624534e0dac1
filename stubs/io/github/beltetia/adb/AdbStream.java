// Stand-in for the ADB client library's stream (io.github.beltetia.adb): one service opened on the
// TV stand-in's daemon (tv.AdbDaemon), such as "shell:..." or "exec:...", over an AdbConnection.
// What the TV writes arrives on openInputStream(); openOutputStream() writes to the service.
package io.github.beltetia.adb;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AdbStream implements Closeable {

    final AdbConnection connection;
    final int localId;
    volatile int remoteId;
    final CountDownLatch openLatch = new CountDownLatch(1);
    private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
    private volatile boolean peerClosed;
    private volatile boolean closed;

    private final InputStream input = new InputStream() {
        private byte[] current;
        private int pos;

        // Waits for the next chunk; false once the TV closed the stream and all was read.
        private boolean fill() throws IOException {
            while (current == null || pos >= current.length) {
                if (peerClosed && incoming.isEmpty()) {
                    return false;
                }
                try {
                    current = incoming.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                pos = 0;
            }
            return true;
        }

        @Override
        public int read() throws IOException {
            return fill() ? current[pos++] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            int n = Math.min(len, current.length - pos);
            System.arraycopy(current, pos, b, off, n);
            pos += n;
            return n;
        }

        @Override
        public int available() {
            if (current != null && pos < current.length) {
                return current.length - pos;
            }
            byte[] next = incoming.peek();
            return next == null ? 0 : next.length;
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Sent in chunks of at most 64 KiB, one WRTE frame each.
            while (len > 0) {
                if (closed || peerClosed) {
                    throw new IOException("stream closed");
                }
                int n = Math.min(len, 65536);
                connection.send(AdbConnection.WRTE, localId, remoteId, Arrays.copyOfRange(b, off, off + n));
                off += n;
                len -= n;
            }
        }
    };

    AdbStream(AdbConnection connection, int localId) {
        this.connection = connection;
        this.localId = localId;
    }

    public InputStream openInputStream() {
        return input;
    }

    public OutputStream openOutputStream() {
        return output;
    }

    // True once the TV has closed its side or this side was closed.
    public boolean isClosed() {
        return closed || peerClosed;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        connection.forget(this);
        if (!peerClosed && !connection.closed) {
            connection.send(AdbConnection.CLSE, localId, remoteId, new byte[0]);
        }
    }

    void opened(int remoteId) {
        this.remoteId = remoteId;
        openLatch.countDown();
    }

    void received(byte[] data) {
        incoming.add(data);
    }

    void closedByPeer() {
        peerClosed = true;
        // An empty chunk wakes a waiting reader.
        incoming.add(new byte[0]);
        openLatch.countDown();
    }
}
