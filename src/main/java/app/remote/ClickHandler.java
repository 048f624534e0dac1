/*
 * Handles clicks on RemotePanel controls, with kind picking the action: kind 0 picks a callback,
 * and any other kind connects to the current host.
 */
package app.remote;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {
    public final RemotePanel owner;
    public final int kind;

    public ClickHandler(RemotePanel remotePanel, int n) {
        this.kind = n;
        this.owner = remotePanel;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;

        switch (n) {
            case 0: {
                RemotePanel remotePanel = this.owner;
                remotePanel.ui.performHaptic(view);
                // What the source yields right now picks the callback: primary when a host is
                // present, secondary when it is null.
                Function0 tabSelectCallback = remotePanel.source.invoke() == null ? remotePanel.secondary : remotePanel.primary;
                tabSelectCallback.invoke();
                break;
            }
            default: {
                RemotePanel remotePanel = this.owner;
                String host = (String) remotePanel.source.invoke();
                // A null host leaves nothing to connect to, so the click is ignored.
                if (host == null) break;
                remotePanel.connection.connect(host);
            }
        }
    }
}
