/*
 * Runnable whose kind picks a ConnectionManager action. Kind 0 tears the connection down to IDLE,
 * and kinds 1 and 2 invoke readyCallback when one is set. Any other kind calls openSocket.
 */
package app.remote;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final ConnectionManager connection;

    public TaskRunnable(ConnectionManager connectionManager, int i) {
        this.kind = i;
        this.connection = connectionManager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.connection.openSocket();
                return;
            case 2:
                ActivityActions actionVoidCallback = this.connection.readyCallback;
                if (actionVoidCallback != null) {
                    actionVoidCallback.invoke();
                    return;
                }
                return;
            case 1:
                ActivityActions actionVoidCallback2 = this.connection.readyCallback;
                if (actionVoidCallback2 != null) {
                    actionVoidCallback2.invoke();
                    return;
                }
                return;
            case 0:
                // requestIds is advanced atomically before close(), and state becomes IDLE only
                // after close() returns, so a close() that throws leaves state unchanged.
                this.connection.requestIds.incrementAndGet();
                this.connection.close();
                this.connection.state = ConnectionState.IDLE;
                return;
        }
    }
}
