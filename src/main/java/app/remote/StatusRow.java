/*
 * Pairs the dot view and the label of one progress row built by runSteps, so RowStyler can restyle
 * them.
 */
package app.remote;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class StatusRow {
    public final View icon;
    public final TextView label;

    public StatusRow(LinearLayout row, View icon, TextView label) {
        this.icon = icon;
        this.label = label;
    }
}
