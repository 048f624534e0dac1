/*
 * Restyles one progress row on the main thread. SetupController.postRow posts this runnable to its
 * main-looper handler, so background setup steps can report state without touching views
 * themselves.
 */
package app.remote;

public final class RowStyler implements Runnable {
    public final StatusRow row;
    public final SetupController setup;
    public final int tone;
    public final String text;

    public RowStyler(StatusRow statusRow, SetupController setupController, int i, String str) {
        this.row = statusRow;
        this.setup = setupController;
        this.tone = i;
        this.text = str;
    }

    // Colours the row's dot and label for the step state (1, 2, 3 or other).
    @Override
    public final void run() {
        final StatusRow row = this.row;
        final SetupController setup = this.setup;
        final int tone = this.tone;
        setup.ui.getClass();
        int n;
        // Tones 1 and 2 share a label colour but differ in dot colour, and tone 3 uses one value
        // for both. Any other tone gives dot -10655901 and label -7498094, the same values
        // runSteps gives each new row, so that tone returns a row to its starting look.
        if (tone != 1) {
            if (tone != 2) {
                if (tone != 3) {
                    n = -10655901;
                }
                else {
                    n = -874592;
                }
            }
            else {
                n = -2493029;
            }
        }
        else {
            n = -855057;
        }
        row.icon.setBackground(UiFactory.createCircleDrawable(n));
        int textColor;
        if (tone == 1 || tone == 2) {
            textColor = -855057;
        }
        else if (tone == 3) {
            textColor = -874592;
        }
        else {
            textColor = -7498094;
        }
        row.label.setTextColor(textColor);
        final String text = this.text;
        // A null text keeps whatever label the row already shows.
        if (text != null) {
            row.label.setText(text);
        }
    }
}
