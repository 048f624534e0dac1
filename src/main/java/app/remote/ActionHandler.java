package app.remote;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import online.zenberix.remote.MainActivity;

/**
 * One-argument callback into MainActivity; the kind picks what it does with the value, on the
 * main thread: 0 a new connection state (ConnectionManager), 1 a new cast status (CastService),
 * 2 an update message (UpdateManager), 3 a Sara TV found by the subnet scan, 4 the tv the set-up
 * connected to ("host:port"), 5 a tv address to connect to.
 */
public final class ActionHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public ActionHandler(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ConnectionState state = (ConnectionState) value;
                activity.remotePanel.showState(state);
                // Once connected, the phone keeps its presence link with the Sara TV agent on the
                // same tv (BackgroundTask2 kind 5) until the host changes or it is disconnected.
                if (state == ConnectionState.CONNECTED) {
                    String host = activity.remote.host;
                    SocketConnection presence = (SocketConnection) activity.connectionLazy.getValue();
                    synchronized (presence) {
                        if (!host.equals(presence.host)) {
                            presence.disconnect();
                            presence.host = host;
                            presence.thread = new Thread(new BackgroundTask2(presence, host, 5), "sara-presence");
                            presence.thread.start();
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                activity.castPanel.refresh();
                activity.updateLiveBar();
                return Unit.INSTANCE;
            }
            case 2: {
                // Shown in the update banner and in Instellen's Updates row, whichever is on screen.
                String message = (String) value;
                TextView banner = activity.updateText;
                if (banner != null) {
                    banner.setText(message);
                }
                MainScreen settings = activity.settingsPanel;
                if (settings != null) {
                    ((TextView) settings.updateRow.findViewWithTag("sub")).setText(message);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // The scan finds no service name, so the tv gets the app's default one.
                activity.cast((String) value, "Sara TV");
                return Unit.INSTANCE;
            }
            default: {
                // The given tv becomes the saved one and the remote connects to it. The set-up
                // hands "host:port" of the tv's ADB; the remote needs the host only.
                String address = (String) value;
                int colon = address.lastIndexOf(':');
                String host = colon > 0 ? address.substring(0, colon) : address;
                activity.getPrefs().edit().putBoolean("disconnected", false).apply();
                activity.remotePanel.setDisconnected(false);
                activity.saveHost(host);
                activity.remote.connect(host);
                activity.remotePanel.showState(activity.remote.state);
                return Unit.INSTANCE;
            }
        }
    }
}
