/*
 * Maps the keyboard action of a RemotePanel text field to submit for kind 0, or to onConnect for
 * any other kind.
 */
package app.remote;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final RemotePanel owner;
    public final int kind;

    public EditorActionHandler(RemotePanel remotePanel, int n) {
        this.kind = n;
        this.owner = remotePanel;
    }

    @Override
    public final boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
        int n = this.kind;

        switch (n) {
            case 0: {
                this.owner.submit();
                // Returning true consumes every editor action, whatever actionId or key event
                // arrived.
                return true;
            }
            default: {
                this.owner.onConnect();
                return true;
            }
        }
    }
}
