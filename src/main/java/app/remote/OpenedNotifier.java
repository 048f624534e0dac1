/*
 * Sets the launcher's statusText to an app name followed by a Dutch suffix. Kind 0 says the app is
 * open on the TV, and other kinds say it is being opened.
 */
package app.remote;

public final class OpenedNotifier implements Runnable {
    public final TvAppLauncher owner;
    /**
     * The app name shown in front of the suffix.
     */
    public final String text;
    public final int kind;

    public OpenedNotifier(TvAppLauncher tvAppLauncher, String string, int n) {
        this.kind = n;
        this.owner = tvAppLauncher;
        this.text = string;
    }

    @Override
    public final void run() {
        int n = this.kind;

        switch (n) {
            case 0: {
                this.owner.statusText.setText(this.text + " is geopend op de tv.");
                break;
            }
            default: {
                this.owner.statusText.setText(this.text + " wordt geopend op de tv.");
            }
        }
    }
}
