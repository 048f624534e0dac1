/*
 * Opens an app on the TV when its tile is clicked: after a haptic tick it passes the stored text
 * and label to TvAppLauncher.openApp.
 */
package app.remote;

import android.view.View;

public final class PairClickListener implements View.OnClickListener {
    public final TvAppLauncher owner;
    /**
     * Passed as openApp's first argument; label is the second.
     */
    public final String text;
    public final String label;
    public final int kind;

    public PairClickListener(TvAppLauncher tvAppLauncher, String string, String string2, int n) {
        this.kind = n;
        this.owner = tvAppLauncher;
        this.text = string;
        this.label = string2;
    }

    @Override
    public final void onClick(View view) {
        int n = this.kind;

        // Both branches do the same work, so every kind gives the same haptic feedback and the
        // same openApp call.
        switch (n) {
            case 0: {
                TvAppLauncher launcher = this.owner;
                launcher.ui.performHaptic(view);
                String string2 = this.text;
                String string3 = this.label;
                launcher.openApp(string2, string3);
                break;
            }
            default: {
                TvAppLauncher launcher = this.owner;
                launcher.ui.performHaptic(view);
                String string4 = this.text;
                String string5 = this.label;
                launcher.openApp(string4, string5);
            }
        }
    }
}
