/*
 * Updates RemotePanel's pairing views from a pairing result. Null means success, and a string is
 * error text shown in pairError. Kind 0 handles the reply to a request for a code on the TV and
 * opens the code box with the keyboard. Any other kind handles the reply to submitting that code
 * and closes the box. Both return Unit.
 */
package app.remote;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PairingUiUpdater implements Function1 {
    public final RemotePanel owner;
    public final int kind;

    public PairingUiUpdater(RemotePanel remotePanel, int n) {
        this.kind = n;
        this.owner = remotePanel;
    }

    @Override
    public final Object invoke(Object object) {
        String string2 = (String) object;
        int n = this.kind;
        RemotePanel remotePanel = this.owner;
        switch (n) {
            case 0: {
                TextView textView = remotePanel.pairButton;
                // The button text changes to offer a new code before the error check, so it
                // changes on failure too.
                textView.setText("Nieuwe code tonen");
                if (string2 != null) {
                    TextView textView2 = remotePanel.pairError;
                    textView2.setText(string2);
                    View view2 = remotePanel.pairError;
                    view2.setVisibility(0);
                    break;
                }
                // On success the code box is shown (0 is View.VISIBLE), emptied and focused, and
                // the soft keyboard is raised for the field.
                View codeBox = remotePanel.codeBox;
                codeBox.setVisibility(0);
                TextView codeField = remotePanel.codeField;
                codeField.setText("");
                View codeField2 = remotePanel.codeField;
                codeField2.requestFocus();
                InputMethodManager inputMethodManager = remotePanel.ui.context.getSystemService(InputMethodManager.class);
                EditText codeField3 = remotePanel.codeField;
                inputMethodManager.showSoftInput(codeField3, 0);
                break;
            }
            default: {
                // On error the code box and keyboard stay as they were, and only the error line
                // appears.
                if (string2 != null) {
                    TextView textView = remotePanel.pairError;
                    textView.setText(string2);
                    textView = remotePanel.pairError;
                    textView.setVisibility(0);
                    break;
                }
                // The keyboard is hidden with the field's window token before the box is removed
                // (8 is View.GONE) and the button text is reset.
                InputMethodManager inputMethodManager = remotePanel.ui.context.getSystemService(InputMethodManager.class);
                View codeField = remotePanel.codeField;
                inputMethodManager.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
                View codeBox = remotePanel.codeBox;
                codeBox.setVisibility(8);
                TextView pairButton = remotePanel.pairButton;
                pairButton.setText("Code tonen op tv");
            }
        }
        return Unit.INSTANCE;
    }

    // A pairing status posted by MessagePoster or ToastRunnable: null for success, else the error.
    public final void setStatus(String status) {
        invoke(status);
    }
}
