/*
 * Runnable that hands its two stored strings to the ConnectionManager's pendingCallback. Every
 * kind takes the same path, and nothing happens while that callback is null.
 */
package app.remote;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final ConnectionManager target;
    public final String first;
    public final String second;

    public CallbackRunnable(ConnectionManager connectionManager, String str, String str2, int i) {
        this.kind = i;
        this.target = connectionManager;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                // The callback is read when run() executes, not when the runnable is built. A
                // callback set or cleared after construction is therefore the one that applies.
                ActivityActions callback = this.target.pendingCallback;
                if (callback != null) {
                    callback.invoke(this.first, this.second);
                    return;
                }
                return;
            case 0:
                ActivityActions callback2 = this.target.pendingCallback;
                if (callback2 != null) {
                    callback2.invoke(this.first, this.second);
                    return;
                }
                return;
        }
    }
}
