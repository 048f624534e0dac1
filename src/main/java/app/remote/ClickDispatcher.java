/*
 * Routes a click to one of two actions chosen by kind. Kind 0 refreshes a TvAppLauncher. Any other
 * kind treats the target as MainActivity and handles a tap on its connection control.
 */
package app.remote;

import android.view.View;

import online.zenberix.remote.MainActivity;

public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;

        // The kind decides how target is cast, so a target that does not match its kind throws
        // ClassCastException.
        switch (n) {
            case 0: {
                ((TvAppLauncher) this.target).refresh();
                break;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.target;
                mainActivity.getUi().performHaptic(view);
                // If a host is set and the remote is offline, the click reconnects to the host
                // from the panel's source and skips the sheet, even when that host is null.
                // Otherwise the TV sheet opens.
                if (mainActivity.getHost() != null) {
                    if (mainActivity.remote.state == ConnectionState.OFFLINE) {
                        RemotePanel remotePanel = mainActivity.remotePanel;
                        String string2 = (String) remotePanel.source.invoke();
                        if (string2 != null) {
                            remotePanel.connection.connect(string2);
                        }
                        break;
                    }
                }
                mainActivity.showTvSheet();
            }
        }
    }
}
