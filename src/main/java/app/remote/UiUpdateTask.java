/*
 * Posts the result of a background step to one of three screens, with the constructor used fixing
 * kind and target. Kind 0 reports an app launch on TvAppLauncher, kind 1 a setup run on
 * SetupController, and kind 2 a background upload on StartPanel. Flag carries success, and payload
 * carries the message, app name or image bytes.
 */
package app.remote;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;

public final class UiUpdateTask implements Runnable {
    public final Object target;
    public final boolean flag;
    public final Serializable payload;
    public final int kind;

    public UiUpdateTask(SetupController setupController, String string, boolean bl) {
        this.kind = 1;
        this.target = setupController;
        this.payload = string;
        this.flag = bl;
    }

    public UiUpdateTask(boolean bl, StartPanel startPanel, byte[] byArray) {
        this.kind = 2;
        this.flag = bl;
        this.target = startPanel;
        this.payload = byArray;
    }

    public UiUpdateTask(TvAppLauncher tvAppLauncher, boolean bl, String string) {
        this.kind = 0;
        this.target = tvAppLauncher;
        this.flag = bl;
        this.payload = string;
    }

    @Override
    public final void run() {
        int n = this.kind;

        switch (n) {
            case 0: {
                ((TvAppLauncher) this.target).statusText.setText(this.flag
                        ? (String) this.payload
                        + " is geopend op de tv." : "Openen lukte niet: is de tv verbonden?");
                break;
            }
            case 1: {
                SetupController controller = (SetupController) this.target;
                // Re-enables the setup screen by clearing busy and restoring full opacity on both
                // buttons before the result shows. Whether this was an install run is read first.
                boolean installRun = controller.busy;
                controller.busy = false;
                View goButton = controller.goButton;
                goButton.setAlpha(1.0f);
                View backButton = controller.backButton;
                backButton.setAlpha(1.0f);
                TextView errorText = controller.errorText;
                errorText.setText((String) this.payload);
                // The text color depends on flag, with one value for success and another for
                // failure. 0 is View.VISIBLE.
                errorText.setTextColor(this.flag ? -2493029 : -874592);
                errorText.setVisibility(0);
                // Only on success is the code cleared. onSuccess runs only after an install run
                // and when a callback exists.
                if (this.flag) {
                    TextView codeField = controller.codeField;
                    codeField.setText("");
                    if (installRun) {
                        Function0 onSuccess = controller.listener;
                        if (onSuccess != null) {
                            onSuccess.invoke();
                        }
                    }
                }
                break;
            }
            default: {
                StartPanel startPanel = (StartPanel) this.target;
                if (this.flag) {
                    // An empty byte array marks a cleared background, so customBackground is set
                    // only when bytes were sent. The label hides (8 is View.GONE) before render
                    // redraws.
                    startPanel.customBackground = ((byte[]) this.payload).length != 0;
                    startPanel.clockLabel.setVisibility(8);
                    startPanel.render();
                    break;
                }
                // On failure the clock label is reused to show the error and made visible.
                startPanel.clockLabel.setText("Achtergrond versturen lukte niet.");
                startPanel.clockLabel.setVisibility(0);
            }
        }
    }
}
