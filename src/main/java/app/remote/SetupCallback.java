/*
 * Zero-argument action for SetupController whose kind selects the job. Kind 0 builds and returns a
 * card view for the controller's lazy header, and kind 1 flips the debug-off choice. Kind 2 calls
 * startSetup, and kind 3 falls to the default branch, which assembles and runs the Google TV
 * restore steps. Kinds 1, 2 and 3 are the click handlers of the toggle, the install button and the
 * restore button.
 */
package app.remote;

import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import app.text.StringOps;
import kotlin.Pair;
import kotlin.Unit;
import c.ArrayOps;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.R;

public final class SetupCallback implements Function0 {
    public final int kind;
    public final SetupController setup;

    public SetupCallback(SetupController setupController, int kind) {
        this.kind = kind;
        this.setup = setupController;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Header card of the setup screen.
                final SetupController setup = this.setup;
                final ViewGroup group = setup.newCard();
                final UiFactory ui = setup.ui;
                group.addView(ui.createIconFrame(ui.createImage(R.drawable.ic_setup, -2493029, 28), ui.createRoundedDrawable(-14274772, 20, 0), 64));
                group.addView(ui.createText("Sara op je tv zetten", 24.0f, -855057, 700), UiFactory.createMarginParams(ui, 18, 0, 0, 6));
                group.addView(ui.createText("Doe eerst dit op de tv. De app regelt de rest.", 15.0f, -7498094, 400),
                        UiFactory.createMarginParams(ui, 6, 0, 0, 6));
                return group;
            }
            case 1: {
                final SetupController setup2 = this.setup;
                // Flipping with XOR and then saving under the same key the constructor reads keeps
                // the choice across restarts. apply() writes asynchronously, and refreshToggle
                // must follow so the button's text and colours match the new value.
                setup2.debugOff ^= true;
                setup2.prefs.edit().putBoolean("setup-debug-off", setup2.debugOff).apply();
                setup2.refreshToggle();
                return Unit.INSTANCE;
            }
            case 2:
                this.setup.startSetup();
                return Unit.INSTANCE;
            default: {
                // Restores Google TV as the home screen.
                final SetupController setup3 = this.setup;
                // beginBusy returns false while another run is going, and then nothing happens.
                // Unlike startSetup, this path sets busy to false.
                if (setup3.beginBusy()) {
                    setup3.busy = false;
                    final EditText codeField = setup3.codeField;
                    if (codeField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("codeField");
                        throw null;
                    }
                    final String code = StringOps.trim(codeField.getText().toString()).toString();
                    // An empty trimmed code picks the connect title and a non-empty one the
                    // pairing title. Either way, PairingSender receives the code as the first
                    // step.
                    final String title = code.length() == 0 ? "Verbinden met de tv" : "Koppelen met de tv";
                    final Pair[] elements = new Pair[2];
                    final PairingSender pairingSender = new PairingSender(code, setup3);
                    elements[0] = new Pair(title, pairingSender);
                    final TvCommandHandler restoreHandler = new TvCommandHandler(setup3, 3);
                    elements[1] = new Pair("Google TV terugzetten", restoreHandler);
                    final ArrayList mutableListOf = ArrayOps.arrayListOf(elements);
                    // With debugOff set, the list grows from two to three steps, and
                    // TvCommandHandler kind 4 comes last.
                    if (setup3.debugOff) {
                        final TvCommandHandler debugOffHandler = new TvCommandHandler(setup3, 4);
                        mutableListOf.add(new Pair("Draadloze foutopsporing uitzetten", debugOffHandler));
                    }
                    setup3.runSteps(mutableListOf, "Google TV is weer het startscherm.");
                }
                return Unit.INSTANCE;
            }
        }
    }
}
