/*
 * Builds the setup screen and drives a setup run. The constructor stacks a header card, a TV-side
 * instruction card, a phone-side card with code field, debug-off toggle and install button, a
 * hidden progress box, a hidden error text and a restore card. A run goes from startSetup or the
 * restore callback to beginBusy and then runSteps. runSteps adds one StatusRow per titled step and
 * hands steps, rows and success message to a CastTask on a new thread. That thread reports back
 * through postRow onto a main-looper handler. The connecting flag blocks overlapping runs, and
 * debugOff persists in the sara-remote preferences.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.text.StringOps;
import kotlin.Lazy;
import kotlin.Pair;
import c.ArrayOps;
import c.CollectionOps;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class SetupController {
    public ActivityActions listener;
    /**
     * Set by beginBusy so that a second run is refused while one is in progress.
     */
    public boolean connecting;
    public String pendingCode;
    /**
     * True for an install run started by startSetup, false for a restore run.
     */
    public boolean busy;
    public final UiFactory ui;
    public final ActionHandler host;
    public final LinearLayout root;
    public final TvSetupHelper client;
    public final Handler handler;
    public final SharedPreferences prefs;
    public final LinearLayout progressBox;
    public final TextView errorText;
    public boolean debugOff;
    public final Lazy screenLazy;
    public final EditText codeField;
    public final TextView offToggle;
    public final TextView goButton;
    public final TextView backButton;

    public SetupController(UiFactory ui, ActionHandler host) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        this.ui = ui;
        this.host = host;

        Context context = ui.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        this.root = linearLayout;
        this.client = new TvSetupHelper(context);
        // Bound to the main looper, so RowStyler work posted from the setup thread runs on the
        // thread that may touch views.
        this.handler = new Handler(Looper.getMainLooper());
        // Mode 0 is Context.MODE_PRIVATE, and this same file holds setup-debug-off.
        this.prefs = context.getSharedPreferences("sara-remote", 0);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        // Hidden until beginBusy fills it and shows it for a run.
        linearLayout2.setVisibility(View.GONE);
        this.progressBox = linearLayout2;
        
        // Starts empty and hidden. startSetup shows it for a bad code, and beginBusy hides it
        // again.
        TextView textView = ui.createText("", 15.0f, -7498094, 500);
        textView.setVisibility(View.GONE);
        textView.setLineSpacing(0.0f, 1.15f);
        this.errorText = textView;

        this.debugOff = this.prefs.getBoolean("setup-debug-off", false);

        // getValue forces the lazy at once, so SetupCallback kind 0's card becomes root's first
        // child.
        Lazy lazySetup = LazyKt.lazy(new SetupCallback(this, 0));
        this.screenLazy = lazySetup;

        this.root.addView((LinearLayout) lazySetup.getValue());
        LinearLayout newCard = this.newCard();
        newCard.addView(ui.createCaption("OP DE TV"));
        int i = 0;
        // Step numbers start at 1. For the first string i is 0 and i2 is 1, and the number label
        // is built from i2.
        for (Object obj : ArrayOps.asList(new String[]{"Instellingen → Systeem → Over: druk 7× op OK bij “Build van Android TV OS”.", "Systeem → Ontwikkelaarsopties: zet Draadloze foutopsporing aan.", "Open Draadloze foutopsporing → Apparaat koppelen met koppelingscode."})) {
            int i2 = i + 1;
            if (i < 0) {
                ArrayOps.throwIndexOverflow();
                throw null;
            }
            String step = (String) obj;
            LinearLayout row = new LinearLayout(context);
            TextView numText = ui.createText(io.github.beltetia.adb.StringConcat.concatToString(i2, "0"), 13.0f, -2493029, 700);
            numText.setPadding(0, ui.dp(2), 0, 0);
            // The number column is a fixed 32 dp wide. The step text has width 0 and weight 1, so
            // it fills the remaining space and wraps.
            row.addView(numText, new LinearLayout.LayoutParams(ui.dp(32), -2));
            TextView stepText = ui.createText(step, 15.0f, -855057, 400);
            stepText.setLineSpacing(0.0f, 1.15f);
            row.addView(stepText, new LinearLayout.LayoutParams(0, -2, 1.0f));
            newCard.addView(row, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
            i = i2;
        }

        this.root.addView(newCard, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
        LinearLayout linearLayout4 = this.root;
        LinearLayout newCard2 = this.newCard();
        final UiFactory ui2 = this.ui;
        newCard2.addView(ui2.createCaption("OP JE TELEFOON"));
        newCard2.addView(ui2.createText("Koppelingscode van de tv", 15.0f, -855057, 500), UiFactory.createMarginParams(this.ui, 12, 0, 0, 6));
        final Context context2 = ui2.context;
        final EditText editText = new EditText(context2);
        editText.setHint("000000");
        editText.setHintTextColor(-10655901);
        editText.setTextColor(-855057);
        // Input type 2 is TYPE_CLASS_NUMBER, so a numeric keyboard opens. The length filter stops
        // input past six characters, matching the six-digit rule in startSetup.
        editText.setInputType(2);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        editText.setTextSize(28.0f);
        editText.setLetterSpacing(0.3f);
        editText.setGravity(17);
        editText.setTypeface(ui2.getTypeface(700));
        editText.setBackground(this.ui.createRoundedDrawable(-14274772, 18, 0));
        editText.setPadding(ui2.dp(16), ui2.dp(16), ui2.dp(16), ui2.dp(16));
        // IME option 2 is IME_ACTION_GO, and the keyboard's action key is routed to
        // EditorSubmitHandler kind 1.
        editText.setImeOptions(2);
        editText.setOnEditorActionListener(new EditorSubmitHandler(this, 1));
        this.codeField = editText;
        final LinearLayout linearLayout5 = newCard2;
        linearLayout5.addView(this.codeField, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
        final LinearLayout linearLayout6 = new LinearLayout(context2);
        linearLayout6.setGravity(16);
        linearLayout6.addView(ui2.createText("Foutopsporing daarna uitzetten", 14.0f, -7498094, 500), new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Created with empty text. refreshToggle, called right after the toggle is stored, fills
        // in Ja or Nee. Calling it any earlier would throw, because offToggle would still be null.
        this.offToggle = this.ui.createButton("", -14274772, -855057, false, new SetupCallback(this, 1));
        linearLayout6.addView(this.offToggle);
        linearLayout5.addView(linearLayout6, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
        this.refreshToggle();
        // Tapping runs SetupCallback kind 2, which calls startSetup.
        this.goButton = this.ui.createButton("Sara installeren", -2493029, -16052722, true, new SetupCallback(this, 2));
        linearLayout5.addView(this.goButton, UiFactory.createMarginParams(this.ui, 16, 0, 0, 6));
        linearLayout5.addView(ui2.createText("Al eerder gekoppeld? Laat de code leeg.", 13.0f, -10655901, 400), UiFactory.createMarginParams(this.ui, 10, 0, 0, 6));
        linearLayout4.addView(linearLayout5, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
        // Added after the input card so progress rows and errors appear below the install button.
        this.root.addView(this.progressBox, UiFactory.createMarginParams(this.ui, 14, 0, 0, 6));
        this.root.addView(this.errorText, UiFactory.createMarginParams(this.ui, 12, 0, 0, 6));
        final UiFactory ui3 = this.ui;
        final LinearLayout linearLayout7 = new LinearLayout(ui3.context);
        linearLayout7.setOrientation(1);
        linearLayout7.setBackground(ui3.createRoundedDrawable(0, 22, -14274772));
        linearLayout7.setPadding(ui3.dp(18), ui3.dp(16), ui3.dp(18), ui3.dp(18));
        linearLayout7.addView(ui3.createText("Terug naar Google TV", 16.0f, -855057, 600));
        final TextView text3 = ui3.createText("Sara blijft als app staan. Draadloze foutopsporing moet aan staan.", 14.0f, -7498094, 400);
        text3.setLineSpacing(0.0f, 1.15f);
        linearLayout7.addView(text3, UiFactory.createMarginParams(this.ui, 4, 0, 0, 6));
        // Tapping runs SetupCallback kind 3, which falls to its default branch and starts the
        // restore steps.
        this.backButton = this.ui.createButton("Google TV terugzetten", -14274772, -855057, false, new SetupCallback(this, 3));
        linearLayout7.addView(this.backButton, UiFactory.createMarginParams(this.ui, 12, 0, -2, 2));
        this.root.addView(linearLayout7, UiFactory.createMarginParams(this.ui, 28, 0, 0, 6));
    }

    // Locks the buttons and prepares the progress box; false if a run is already going.
    public final boolean beginBusy() {
        if (this.connecting) return false;
        this.connecting = true;

        // Dimming to 0.5 does not disable the buttons. Repeat taps still reach their handlers and
        // are turned away by the connecting check above.
        View targetView = this.goButton;
        if (targetView != null) {
            targetView.setAlpha(0.5f);
            View targetView2 = this.backButton;
            if (targetView2 != null) {
                targetView2.setAlpha(0.5f);
                UiFactory uiFactory = this.ui;
                Context context = uiFactory.context;
                InputMethodManager inputMethodManager = context.getSystemService(InputMethodManager.class);
                View editText = this.codeField;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codeField");
                    throw null;
                }
                // Closes the soft keyboard opened for the code field before the progress rows
                // appear.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                LinearLayout linearLayout = this.progressBox;
                // Removing old children means a new run never shows the previous run's rows.
                linearLayout.removeAllViews();
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setBackground(uiFactory.createRoundedDrawable(-15394279, 28, 0));
                linearLayout.setPadding(uiFactory.dp(18), uiFactory.dp(14), uiFactory.dp(18), uiFactory.dp(14));
                this.errorText.setVisibility(View.GONE);
                return true;
            }
            Intrinsics.throwUninitializedPropertyAccessException("backButton");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("goButton");
        throw null;
    }

    /**
     * Common card look shared by the instruction card, the phone card and SetupCallback's header:
     * vertical, with a rounded background and 22 dp padding on every side.
     */
    public final LinearLayout newCard() {
        UiFactory uiFactory = this.ui;
        LinearLayout linearLayout = new LinearLayout(uiFactory.context);
        linearLayout.setOrientation(1);
        linearLayout.setBackground(uiFactory.createRoundedDrawable(-15394279, 28, 0));
        linearLayout.setPadding(uiFactory.dp(22), uiFactory.dp(22), uiFactory.dp(22), uiFactory.dp(22));
        return linearLayout;
    }

    /**
     * Syncs the toggle's text, background and text colour with debugOff. Call it after every
     * change to that flag.
     */
    public final void refreshToggle() {
        TextView offToggle = this.offToggle;
        if (offToggle != null) {
            offToggle.setText(this.debugOff ? "Ja" : "Nee");
            View offToggle2 = this.offToggle;
            if (offToggle2 != null) {
                offToggle2.setBackground(this.ui.createRipple(this.ui.createRoundedDrawable(this.debugOff ? -2493029 : -14274772, 100, 0), 100));
                TextView offToggle3 = this.offToggle;
                if (offToggle3 != null) {
                    offToggle3.setTextColor(this.debugOff ? -16052722 : -855057);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("offToggle");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("offToggle");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("offToggle");
        throw null;
    }

    // Shows one progress row per step, then runs the steps on a background thread.
    public final void runSteps(ArrayList commands, String successMessage) {
        // rows is filled in the same order as commands, so rows.get(k) is the StatusRow for
        // commands.get(k). CastTask receives both lists.
        ArrayList rows = new ArrayList<>(CollectionOps.sizeOrDefault(commands));
        Iterator iterator = commands.iterator();
        while (iterator.hasNext()) {
            String title2 = (String) ((Pair) iterator.next()).getFirst();
            UiFactory uiFactory = this.ui;
            View icon = new View(uiFactory.context);
            // Each row starts with dot -10655901 and label -7498094, the look RowStyler gives for
            // tones other than 1, 2 and 3.
            icon.setBackground(UiFactory.createCircleDrawable(-10655901));
            
            TextView text = uiFactory.createText(title2, 15.0f, -7498094, 500);
            text.setLineSpacing(0.0f, 1.1f);
            
            LinearLayout row = new LinearLayout(uiFactory.context);
            row.setGravity(16);
            row.setPadding(uiFactory.dp(4), uiFactory.dp(9), uiFactory.dp(4), uiFactory.dp(9));
            
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(uiFactory.dp(10), uiFactory.dp(10));
            params.setMarginEnd(uiFactory.dp(14));
            row.addView(icon, params);
            row.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
            
            this.progressBox.addView(row);
            rows.add(new StatusRow(row, icon, text));
        }
        // Every run gets its own new thread named sara-setup, so the steps run off the main thread
        // and view updates come back through postRow.
        Thread setupThread = new Thread(new CastTask(commands, this, successMessage, rows, 1), "sara-setup");
        setupThread.start();
    }

    /**
     * Callable from any thread. It returns Handler.post's result, which is false when the main
     * looper is exiting and the row update is dropped.
     */
    public final boolean postRow(StatusRow row, int tone, String text) {
        return this.handler.post(new RowStyler(row, this, tone, text));
    }

    public final void startSetup() {
        EditText codeField = this.codeField;
        if (codeField != null) {
            String code = StringOps.trim(codeField.getText().toString()).toString();
            // An empty code is allowed; otherwise it must be exactly six characters after
            // trimming. A code like "123" shows the error and returns before beginBusy, so the
            // buttons stay active and the last progress box is left as it was.
            if (code.length() > 0 && code.length() != 6) {
                TextView errorText = this.errorText;
                errorText.setText("De koppelingscode heeft zes cijfers.");
                errorText.setTextColor(-874592);
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            if (!this.beginBusy()) {
                return;
            }
            this.busy = true;
            String title = code.length() == 0 ? "Verbinden met de tv" : "Koppelen met de tv";
            // Rows appear in this order. With debugOff set, a seventh step (TvCommandHandler kind
            // 2) is appended, giving seven rows instead of six.
            ArrayList commands = ArrayOps.arrayListOf(new Pair[] {
                    new Pair(title, new PairingSender(code, this)),
                    new Pair("Sara TV installeren", new TvCommandHandler(this, 5)),
                    new Pair("Sara als startscherm", new TvCommandHandler(this, 6)),
                    new Pair("Instellingen en casten toestaan", new TvCommandHandler(this, 7)),
                    new Pair("Sara openen", new TvCommandHandler(this, 0)),
                    new Pair("YouTube (TizenTube) installeren", new TvCommandHandler(this, 1))
            });
            if (this.debugOff) {
                commands.add(new Pair("Draadloze foutopsporing uitzetten", new TvCommandHandler(this, 2)));
            }

            this.runSteps(commands, "Klaar! Sara is nu het startscherm. Druk op Home op je afstandsbediening om het te zien.");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("codeField");
            throw null;
        }
    }
}
