/*
 * Clips a view to a rounded rectangle the size of the view, with a corner radius of 10 dp for kind
 * 0 and 17 dp for any other kind.
 */
package app.remote;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final TvAppLauncher owner;
    public final int kind;

    public RoundOutlineProvider(TvAppLauncher tvAppLauncher, int n) {
        super();
        this.kind = n;
        this.owner = tvAppLauncher;
    }

    @Override
    public final void getOutline(View v, Outline o) {
        int n = this.kind;

        switch (n) {
            case 0: {
                // Width and height are read on each call, so the outline follows the view's
                // current size.
                o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), this.owner.ui.dp(10));
                break;
            }
            default: {
                o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), this.owner.ui.dp(17));
            }
        }
    }
}
