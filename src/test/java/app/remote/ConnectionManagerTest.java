/*
 * Tests the frame reader on hand-made bytes, and the state the reader thread leaves over a
 * loopback TLS link. read() turns its ints into bytes and reports either field 1 of the decoded
 * frame or the IOException's message. tvSends() plays the tv end of a real socket, runs a
 * MessageReader with the current request id, writes the frame and then hangs up.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.FutureTask;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import online.zenberix.remote.MainActivity;

/** The remote connection's frame reader and the states its reader leaves. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static String read(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        try {
            // Each frame starts with a varint byte count, and the bytes after it form a message
            // whose field 1 is read as a number.
            return "field 1 = " + ConnectionManager.readFrame(new BufferedInputStream(new ByteArrayInputStream(data))).getLong(1);
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Test
    public void readFrameTakesOnlyWholeFramesWithStatus200() {
        // Fields 1 = 2 and 2 = 200 (0xC8 0x01).
        assertEquals("field 1 = 2", read(5, 0x08, 2, 0x10, 0xC8, 1));
        // 0x92 0x03 is 18 + 3 × 128 = 402, so a status other than 200 fails and names that number.
        assertEquals("status 402", read(5, 0x08, 2, 0x10, 0x92, 3));
        // A zero-length frame fails as status 0.
        assertEquals("status 0", read(0));
        // Empty input ends before any length starts, while 0x85 below starts a length varint with
        // nothing after it.
        assertEquals("verbinding dicht", read());
        assertEquals("afgebroken", read(0x85));
        assertEquals("afgebroken", read(5, 0x08, 2, 0x10));
        // A six-byte length is refused. The next frame's length decodes to 4294967295, which does
        // not fit an int.
        assertEquals("ongeldige lengte", read(0x80, 0x80, 0x80, 0x80, 0x80, 1));
        assertEquals("ongeldige lengte", read(0xFF, 0xFF, 0xFF, 0xFF, 0x0F));
    }

    /** A TV end on the loopback: sends the given frame bytes, then hangs up. */
    private static void tvSends(ConnectionManager cm, boolean newerConnection, int... frame) throws Exception {
        SSLContext context = (SSLContext) TlsSockets.contextHolder.getValue();
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<SSLSocket> phone = new FutureTask<>(() -> TlsSockets.connectTls("127.0.0.1", server.getLocalPort(), 5000));
            new Thread(phone).start();
            SSLSocket tv = (SSLSocket) server.accept();
            tv.startHandshake();
            // The reader keeps the request id that is current when it starts, so raising
            // requestIds later marks it as belonging to an older connection.
            Thread reader = new Thread(new MessageReader(cm, phone.get(), cm.requestIds.get()));
            reader.start();
            for (int b : frame) {
                tv.getOutputStream().write(b);
            }
            tv.getOutputStream().flush();
            // Byte 0x0A at index 1 is field 1 with type 2, the tv's configure. In that case the
            // test waits up to 100 × 50 ms for CONNECTED before hanging up.
            if (frame.length > 0 && frame[1] == 0x0A) {
                for (int i = 0; i < 100 && cm.state != ConnectionState.CONNECTED; i++) {
                    Thread.sleep(50);
                }
                assertEquals(ConnectionState.CONNECTED, cm.state);
            }
            // The id is raised before the close, so the reader sees a newer connection when it
            // ends.
            if (newerConnection) {
                cm.requestIds.incrementAndGet();
            }
            // Hanging up ends the reader, and the join waits up to 5 s for it.
            tv.close();
            reader.join(5000);
        }
    }

    @Test
    public void readerEndsOfflineOnlyAfterTheTvsConfigure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectionManager cm = new ConnectionManager(activity, new ActionHandler(0, activity));
        // Configure (field 1) came: the tv went away.
        tvSends(cm, false, 2, 0x0A, 0);
        assertEquals(ConnectionState.OFFLINE, cm.state);
        // Only a ping (field 8), or nothing: the tv did not take this phone.
        cm.state = ConnectionState.IDLE;
        tvSends(cm, false, 2, 0x42, 0);
        assertEquals(ConnectionState.NEEDS_PAIRING, cm.state);
        tvSends(cm, false);
        assertEquals(ConnectionState.NEEDS_PAIRING, cm.state);
        // A reader of an older connection leaves the state alone.
        cm.state = ConnectionState.IDLE;
        tvSends(cm, true, 2, 0x0A, 0);
        assertEquals(ConnectionState.CONNECTED, cm.state);
    }
}
