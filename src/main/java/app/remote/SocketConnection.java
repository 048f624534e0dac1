/*
 * Holds a connection's socket, host and worker thread and tears them down together in disconnect.
 * The socket and host are volatile so other threads see their latest values.
 */
package app.remote;

import android.content.Context;

import java.net.Socket;

public final class SocketConnection {

    public final Context context;

    public volatile Socket socket;

    public volatile String host;

    public Thread thread;

    public SocketConnection(Context ctx) {
        this.context = ctx;
    }

    public final synchronized void disconnect() {
        // Host is cleared first, and errors from close are swallowed, so the thread is still
        // interrupted and dropped even if closing fails.
        this.host = null;
        try {
            Socket it = this.socket;
            if (it != null) {
                it.close();
            }
        } catch (Throwable th) {
        }
        Thread it2 = this.thread;
        if (it2 != null) {
            it2.interrupt();
        }
        this.thread = null;
    }
}
