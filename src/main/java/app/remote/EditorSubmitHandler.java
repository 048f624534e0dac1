/*
 * Runs RemotePanel.submit for kind 0, or SetupController.startSetup for any other kind, when an
 * editor action fires, and consumes the action.
 */
package app.remote;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorSubmitHandler implements TextView.OnEditorActionListener {
    public final Object target;
    public final int kind;

    public EditorSubmitHandler(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
        int n = this.kind;

        // The target must match the kind, since each branch casts it; a mismatch throws
        // ClassCastException.
        switch (n) {
            case 0: {
                ((RemotePanel) this.target).submit();
                return true;
            }
            default: {
                ((SetupController) this.target).startSetup();
                return true;
            }
        }
    }
}
