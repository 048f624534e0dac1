/*
 * Keeps one TLS link to a host and moves length-prefixed protobuf frames over it. connect records
 * the host and queues work on a single-thread executor. openSocket tears down old sockets, opens a
 * new one, reports progress through setState and starts a reader thread tagged with a fresh
 * generation number. readFrame parses a frame and checks its status. handleMessage reacts to a
 * parsed message by queuing replies through send on the same executor and posting callbacks to the
 * main thread. state, socket, output, lastSeq and lastAck are volatile, so a write on one thread
 * is seen by the others.
 */
package app.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import online.zenberix.remote.MainActivity;
import proto.ProtoReader;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;

public final class ConnectionManager {
    public final MainActivity activity;
    public volatile BufferedOutputStream output;
    public volatile long lastAck;
    public volatile SSLSocket socket;
    /**
     * One worker thread, so connect and send tasks run one at a time in the order they were
     * queued.
     */
    public final ExecutorService executor;
    public final ActionHandler store;
    public SSLSocket pendingSocket;
    /**
     * Like lastAck, 0 means unset: a field 21 message only fills these while they are still 0.
     */
    public volatile long lastSeq;
    public volatile ConnectionState state;
    public String host;
    public final Handler handler;
    public BufferedInputStream input;
    public ActivityActions pendingCallback;
    public ActivityActions readyCallback;
    /**
     * Counts connection attempts; openSocket takes the next value as the generation of its reader
     * thread.
     */
    public final AtomicInteger requestIds = new AtomicInteger();

    public ConnectionManager(MainActivity activity, ActionHandler store) {
        this.activity = activity;
        // A static field of TlsSockets, set here so it is in place before openSocket calls
        // connectTls.
        TlsSockets.context = activity.getApplicationContext();
        this.store = store;
        this.state = ConnectionState.IDLE;
        this.host = "";
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }
    /**
     * Reads one varint-length-prefixed frame and returns it parsed, but only when field 2 equals
     * 200; any other value throws an IOException naming it. Example: prefix bytes 0xAC 0x02 give
     * 44 | (2 << 7) = 300, so the next 300 bytes form the frame.
     */
    public static ProtoReader readFrame(BufferedInputStream input) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        int offset = 0;
        int length = 0;
        int shift = 0;
        byte[] frame;
        // Each frame is prefixed with its length as a varint.
        while (true) {
            int read = input.read();
            if (read < 0) {
                // End of stream before any prefix byte is reported below as a closed connection;
                // end of stream inside the prefix throws at once.
                if (shift != 0) {
                    throw new IOException("afgebroken");
                }
                frame = null;
                break;
            }
            length |= (read & 127) << shift;
            if ((read & 128) != 0) {
                shift += 7;
                // At most five prefix bytes are accepted (shifts 0 to 28); a continuation bit on
                // the fifth throws.
                if (shift > 28) {
                    throw new IOException("ongeldige lengte");
                }
                continue;
            }
            // A fifth byte can set bit 31 and make the length negative, which is rejected here.
            if (length < 0) {
                throw new IOException("ongeldige lengte");
            }
            // The frame grows with the bytes that actually arrive.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
            // A length of 0 skips the copy loop and yields an empty frame.
            byte[] chunk = new byte[Math.min(length, 8192)];
            while (offset < length) {
                // read may return fewer bytes than asked; offset counts up to exactly length, so
                // no byte of the next frame is consumed.
                int count = input.read(chunk, 0, Math.min(chunk.length, length - offset));
                if (count < 0) {
                    throw new IOException("afgebroken");
                }
                buffer.write(chunk, 0, count);
                offset += count;
            }
            frame = buffer.toByteArray();
            break;
        }
        if (frame == null) {
            throw new IOException("verbinding dicht");
        }
        ProtoReader protoReader = new ProtoReader(frame);
        if (protoReader.getLong(2) == 200) {
            return protoReader;
        }
        throw new IOException("status " + protoReader.getLong(2));
    }
    /**
     * Drops the leading zero sign byte that BigInteger.toByteArray adds when the top bit is set,
     * e.g. 255 gives [0x00, 0xFF] and then [0xFF]. One byte is always kept, so zero stays [0x00],
     * and negative values have no leading zeros to drop.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {
        byte[] byteArray = value.toByteArray();
        int i = 0;
        while (i < byteArray.length - 1 && byteArray[i] == 0) {
            i++;
        }
        return c.ArrayOps.copyOfRange(byteArray, i, byteArray.length);
    }
    /**
     * Builds a message starting with field 1 = 2 and field 2 = 200, lets fill append the rest,
     * then writes a varint length and the body to the socket's own stream and flushes. fill runs
     * before anything is written, so an exception from it sends nothing.
     */
    public static void writeFrame(SSLSocket socket, Function1 fill) throws IOException {
        OutputStream outputStream = socket.getOutputStream();
        Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
        ProtoWriter protoWriter = new ProtoWriter();
        protoWriter.writeVarintField(1, 2);
        protoWriter.writeVarintField(2, 200);
        fill.invoke(protoWriter);
        byte[] byteArray = protoWriter.buffer.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        int length = byteArray.length;
        // Emits the low seven bits with the continuation bit while more remain; 300 goes out as
        // 0xAC then 0x02, which readFrame decodes back.
        while ((length & -128) != 0) {
            outputStream.write((length & 127) | 128);
            length >>>= 7;
        }
        outputStream.write(length);
        outputStream.write(byteArray);
        outputStream.flush();
    }

    /**
     * Closes both sockets, ignoring any error, and clears the fields; null sockets are skipped, so
     * it also works when nothing is open.
     */
    public final void close() {
        try {
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable ignored) {
        }
        this.socket = null;
        this.output = null;
        try {
            Socket socket2 = this.pendingSocket;
            if (socket2 != null) {
                socket2.close();
            }
        } catch (Throwable ignored2) {
        }
        this.pendingSocket = null;
        this.input = null;
    }

    /**
     * host is stored before the task is queued, so the queued work sees the new value; the call
     * returns at once.
     */
    public final void connect(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        TaskRunnable taskRunnable = new TaskRunnable(this, 3);
        this.executor.execute(taskRunnable);
    }

    /**
     * Only the first matching branch runs, tested in the order 1, 2, 8, 20, 22, 21, so a message
     * carrying several of these fields is handled by the earliest. Fields 1, 2 and 8 queue a reply
     * through send; the others update lastSeq or lastAck and post work to the main thread.
     */
    public final void handleMessage(ProtoReader msg) {
        TaskRunnable taskRunnable;
        if (msg.has(1)) {
            DeviceInfoMessage deviceInfoMessage = new DeviceInfoMessage(this, 0);
            send(deviceInfoMessage);
        } else if (msg.has(2)) {
            RemoteMessageBuilder builder = new RemoteMessageBuilder(5);
            send(builder);
        } else if (msg.has(8)) {
            PayloadMessage payload = new PayloadMessage(msg, 0);
            send(payload);
        } else {
            if (msg.has(20)) {
                ProtoReader section = msg.getMessage(20);
                if (section != null) {
                    ProtoReader counter = section.getMessage(1);
                    if (counter != null) {
                        this.lastSeq = counter.getLong(1);
                    }
                    ProtoReader detail = section.getMessage(2);
                    if (detail != null) {
                        this.lastAck = detail.getLong(1);
                        String label = detail.getString(2);
                        // Missing strings become empty, so the posted callback never receives
                        // null.
                        if (label == null) {
                            label = "";
                        }
                        String extra = detail.getString(6);
                        if (extra == null) {
                            extra = "";
                        }
                        CallbackRunnable callbackRunnable = new CallbackRunnable(this, label, extra, 0);
                        this.handler.post(callbackRunnable);
                    } else {
                        // Without a detail submessage a separate task is posted instead of the
                        // callback.
                        taskRunnable = new TaskRunnable(this, 1);
                        this.handler.post(taskRunnable);
                    }
                }
            } else if (msg.has(22)) {
                ProtoReader section = msg.getMessage(22);
                if (section != null) {
                    ProtoReader detail = section.getMessage(2);
                    if (detail != null) {
                        this.lastAck = detail.getLong(1);
                        String label = detail.getString(2);
                        if (label == null) {
                            label = "";
                        }
                        String extra = detail.getString(6);
                        if (extra == null) {
                            extra = "";
                        }
                        // Same parsing as field 20 but with callback kind 1; lastSeq is left
                        // alone.
                        CallbackRunnable callbackRunnable2 = new CallbackRunnable(this, label, extra, 1);
                        this.handler.post(callbackRunnable2);
                    }
                }
            } else {
                if (msg.has(21)) {
                    ProtoReader section = msg.getMessage(21);
                    // A field 1 of 0 posts a task and stops; any other value falls through to the
                    // seeding below.
                    if (section != null && section.getLong(1) == 0) {
                        taskRunnable = new TaskRunnable(this, 2);
                        this.handler.post(taskRunnable);
                        return;
                    }
                }
                if (msg.has(21)) {
                    ProtoReader section = msg.getMessage(21);
                    if (section != null) {
                        if (this.lastSeq == 0) {
                            this.lastSeq = section.getLong(1);
                        }
                        if (this.lastAck == 0) {
                            this.lastAck = section.getLong(2);
                        }
                    }
                }
            }
        }
    }
    /**
     * Reports CONNECTING, then NEEDS_PAIRING on a TLS error or OFFLINE on any other connect
     * failure. The generation is taken before close, so each new reader thread carries a higher
     * number than earlier ones.
     */
    public final void openSocket() {
        try {
            int generation = requestIds.incrementAndGet();
            close();
            setState(ConnectionState.CONNECTING);
            SSLSocket socket;
            try {
                Lazy lazy = TlsSockets.contextHolder;
                socket = TlsSockets.connectTls(host, 6466, 0);
            } catch (SSLException ignored) {
                setState(ConnectionState.NEEDS_PAIRING);
                return;
            } catch (Exception ignored2) {
                setState(ConnectionState.OFFLINE);
                return;
            }
            this.socket = socket;
            this.output = new BufferedOutputStream(socket.getOutputStream());
            new Thread(new MessageReader(this, socket, generation), "sara-remote-read").start();
        } catch (Throwable thrown) {
            // Any other throwable, such as an IOException from getOutputStream, leaves unchecked
            // through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }
    public final void send(Function1 fill) {
        BackgroundTask2 backgroundTask = new BackgroundTask2(this, fill, 1);
        this.executor.execute(backgroundTask);
    }
    /**
     * state is written at once for readers on any thread; the task carrying the new state runs
     * later on the main thread.
     */
    public final void setState(ConnectionState next) {
        this.state = next;
        BackgroundTask2 backgroundTask = new BackgroundTask2(this, next, 2);
        this.handler.post(backgroundTask);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
