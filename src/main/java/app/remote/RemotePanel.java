package app.remote;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.beltetia.adb.DeferredTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import online.zenberix.remote.R;

/**
 * The remote tab, which is also setup step 2. A status card tells the connection state and offers
 * what fits it (search again, disconnect, reconnect, an address); the pair card asks the tv for its
 * code and takes it; once connected, the remote itself: D-pad, keys and a keyboard that types on
 * the tv.
 */
public final class RemotePanel {
    public final UiFactory ui;
    public final ConnectionManager connection;
    // Gives the saved host, or null.
    public final Function0 source;
    // Saves a typed address as the tv and connects to it (ActionHandler kind 5).
    public final ActionHandler onAddress;
    // The status card's choice: with a saved host primary (disconnect and forget it), without one
    // secondary (search again).
    public final Function0 primary;
    public final Function0 secondary;
    // Shows each state in the header as invoke(dot colour, text); set by MainActivity once built.
    public Function2 onAction;
    public final LinearLayout rootLayout;
    // The state text. Instellen shows it under the tv's name too.
    public final TextView textField;
    public final TextView pairButton;
    public final View codeBox;
    public final EditText codeField;
    public final TextView pairError;
    public final View contentView;
    public final FrameLayout muteButton;
    public final ImageView playIcon;
    public final View keyboardPanel;
    public final EditText typeField;
    // Sends what changed in typeField, 150 ms after the last edit (SearchTextWatcher).
    public final DeferredTask searchTask;
    public boolean playing;
    public boolean muted;
    // True while the tv waits for pairing, so a tv found meanwhile does not take over.
    public boolean busy;
    private boolean disconnected;
    private boolean scanning;
    // The tv has a text field open.
    public boolean keyboardRequested;
    // Typed text goes as one IME edit instead of key codes.
    public boolean rawText;
    // Set around code's own edits of typeField, which send nothing.
    public boolean updatingText;
    // What the tv's field holds as far as sent: the base for the next change.
    public String previousText = "";
    // The tv's text while the keyboard is closed; the keyboard opens with it.
    public String lastText = "";
    private final View statusCard;
    private final TextView hintText;
    private final TextView retryButton;
    private final TextView choiceButton;
    private final View addressRow;
    private final EditText addressField;
    private final View pairCard;

    public RemotePanel(UiFactory ui, ConnectionManager connection, Function0 source, ActionHandler onAddress, Function0 primary, Function0 secondary) {
        this.ui = ui;
        this.connection = connection;
        this.source = source;
        this.onAddress = onAddress;
        this.primary = primary;
        this.secondary = secondary;
        this.searchTask = new DeferredTask(this, 4);
        Context context = ui.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(1);
        this.rootLayout = root;

        // Status card.
        LinearLayout status = new LinearLayout(context);
        status.setOrientation(1);
        status.setPadding(ui.dp(22), ui.dp(20), ui.dp(22), ui.dp(22));
        this.textField = ui.createText("", 18.0f, -855057, 650);
        status.addView(this.textField);
        this.hintText = ui.createText("", 14.0f, -7498094, 400);
        this.hintText.setLineSpacing(0.0f, 1.15f);
        status.addView(this.hintText, UiFactory.createMarginParams(ui, 4, 0, 0, 6));
        LinearLayout buttons = new LinearLayout(context);
        // Both buttons take their own click handler in place of createButton's callback.
        this.retryButton = ui.createButton("Opnieuw verbinden", -2493029, -16052722, false, null);
        this.retryButton.setOnClickListener(new ClickHandler(this, 1));
        buttons.addView(this.retryButton);
        this.choiceButton = ui.createButton("", -14274772, -855057, false, null);
        this.choiceButton.setOnClickListener(new ClickHandler(this, 0));
        LinearLayout.LayoutParams choiceParams = new LinearLayout.LayoutParams(-2, -2);
        choiceParams.setMarginStart(ui.dp(8));
        buttons.addView(this.choiceButton, choiceParams);
        status.addView(buttons, UiFactory.createMarginParams(ui, 14, 0, -2, 2));
        LinearLayout address = new LinearLayout(context);
        address.setGravity(16);
        EditText addressInput = new EditText(context);
        addressInput.setHint("Adres van de tv, bijv. 192.168.1.20");
        addressInput.setHintTextColor(-10655901);
        addressInput.setTextColor(-855057);
        addressInput.setTextSize(15.0f);
        addressInput.setSingleLine(true);
        // Input type 0x11 is text with the URI variation, IME option 2 is GO.
        addressInput.setInputType(0x11);
        addressInput.setImeOptions(2);
        addressInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
        addressInput.setBackground(ui.createRoundedDrawable(-14274772, 16, 0));
        addressInput.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(12));
        this.addressField = addressInput;
        address.addView(addressInput, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout.LayoutParams connectParams = new LinearLayout.LayoutParams(-2, -2);
        connectParams.setMarginStart(ui.dp(8));
        address.addView(ui.createButton("Verbinden", -2493029, -16052722, false, new ActionTask(addressInput, this, 1)), connectParams);
        this.addressRow = address;
        status.addView(address, UiFactory.createMarginParams(ui, 14, 0, 0, 6));
        this.statusCard = ui.createCard(status);
        root.addView(this.statusCard);

        // Pair card: the tv shows a code of 6 characters, typed here.
        LinearLayout pair = new LinearLayout(context);
        pair.setOrientation(1);
        pair.setPadding(ui.dp(22), ui.dp(20), ui.dp(22), ui.dp(22));
        pair.addView(ui.createCaption("KOPPELEN"));
        TextView pairText = ui.createText("Tik op de knop. De tv laat een code van 6 tekens zien: typ die hieronder over.", 15.0f, -855057, 400);
        pairText.setLineSpacing(0.0f, 1.15f);
        pair.addView(pairText, UiFactory.createMarginParams(ui, 8, 0, 0, 6));
        this.pairButton = ui.createButton("Code tonen op tv", -2493029, -16052722, true, new RemoteActions(this, 1));
        pair.addView(this.pairButton, UiFactory.createMarginParams(ui, 16, 0, 0, 6));
        LinearLayout code = new LinearLayout(context);
        code.setOrientation(1);
        EditText codeInput = new EditText(context);
        codeInput.setHint("A1B2C3");
        codeInput.setHintTextColor(-10655901);
        codeInput.setTextColor(-855057);
        // Text in capitals without suggestions (1 | 4096 | 524288), at most 6 characters.
        codeInput.setInputType(1 | 4096 | 524288);
        codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});
        codeInput.setTextSize(26.0f);
        codeInput.setLetterSpacing(0.3f);
        codeInput.setGravity(17);
        codeInput.setTypeface(ui.getTypeface(700));
        codeInput.setBackground(ui.createRoundedDrawable(-14274772, 18, 0));
        codeInput.setPadding(ui.dp(16), ui.dp(14), ui.dp(16), ui.dp(14));
        codeInput.setImeOptions(2);
        codeInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        this.codeField = codeInput;
        code.addView(codeInput);
        code.addView(ui.createButton("Koppelen", -14274772, -855057, true, new ServiceSupplier(this, 4)), UiFactory.createMarginParams(ui, 10, 0, 0, 6));
        code.setVisibility(8);
        this.codeBox = code;
        pair.addView(code, UiFactory.createMarginParams(ui, 14, 0, 0, 6));
        this.pairError = ui.createText("", 14.0f, -28796, 500);
        this.pairError.setVisibility(8);
        pair.addView(this.pairError, UiFactory.createMarginParams(ui, 10, 0, 0, 6));
        this.pairCard = ui.createCard(pair);
        root.addView(this.pairCard, UiFactory.createMarginParams(ui, 12, 0, 0, 6));

        // The remote.
        LinearLayout remote = new LinearLayout(context);
        remote.setOrientation(1);
        LinearLayout keyboard = new LinearLayout(context);
        keyboard.setGravity(16);
        keyboard.setBackground(ui.createRoundedDrawable(-15394279, 22, 0));
        keyboard.setPadding(ui.dp(16), ui.dp(6), ui.dp(6), ui.dp(6));
        EditText typeInput = new EditText(context);
        typeInput.setHint("Typ hier, het verschijnt meteen op de tv");
        typeInput.setHintTextColor(-10655901);
        typeInput.setTextColor(-855057);
        typeInput.setTextSize(16.0f);
        typeInput.setSingleLine(true);
        // Text without suggestions, so the field only changes by what is typed.
        typeInput.setInputType(1 | 524288);
        typeInput.setBackground(null);
        typeInput.addTextChangedListener(new SearchTextWatcher(this, typeInput));
        this.typeField = typeInput;
        keyboard.addView(typeInput, new LinearLayout.LayoutParams(0, -2, 1.0f));
        keyboard.addView(ui.createButton("Wis", -14274772, -855057, false, new RemoteActions(this, 3)));
        keyboard.addView(UiFactory.createIconButton(ui, R.drawable.ic_chev_down, "Toetsenbord sluiten", 44, -855057, 0, true, new RemoteActions(this, 2), 0));
        keyboard.setVisibility(8);
        this.keyboardPanel = keyboard;
        remote.addView(keyboard, UiFactory.createMarginParams(ui, 0, 12, 0, 5));
        LinearLayout top = new LinearLayout(context);
        top.addView(UiFactory.createIconButton(ui, R.drawable.ic_undo, "Terug", 52, -855057, -15394279, true, new RemoteActions(this, 7), 0), keyParams(0));
        top.addView(ui.createButton("Home", -15394279, -855057, false, new RemoteActions(this, 8)), keyParams(10));
        top.addView(UiFactory.createIconButton(ui, R.drawable.ic_keyboard, "Toetsenbord", 52, -855057, -15394279, true, new RemoteActions(this, 9), 0), keyParams(10));
        remote.addView(top);
        // RemoteActions' two-argument invoke sends the D-pad's keys, whatever its kind.
        DPadView dPad = new DPadView(ui, new RemoteActions(this, 0));
        LinearLayout.LayoutParams dPadParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        dPadParams.topMargin = ui.dp(16);
        dPadParams.bottomMargin = ui.dp(16);
        remote.addView(dPad, dPadParams);
        LinearLayout bottom = new LinearLayout(context);
        this.muteButton = UiFactory.createIconButton(ui, R.drawable.ic_vol_up, "Geluid uit", 52, -855057, -15394279, true, new RemoteActions(this, 0), 0);
        bottom.addView(this.muteButton, keyParams(0));
        TextView volumeDown = ui.createButton("−", -15394279, -855057, false, new RemoteActions(this, 10));
        volumeDown.setTextSize(20.0f);
        volumeDown.setContentDescription("Zachter");
        bottom.addView(volumeDown, keyParams(10));
        TextView volumeUp = ui.createButton("+", -15394279, -855057, false, new RemoteActions(this, 5));
        volumeUp.setTextSize(20.0f);
        volumeUp.setContentDescription("Harder");
        bottom.addView(volumeUp, keyParams(10));
        FrameLayout playButton = UiFactory.createIconButton(ui, R.drawable.ic_play, "Afspelen/pauzeren", 52, -855057, -15394279, true, new RemoteActions(this, 6), 0);
        this.playIcon = (ImageView) playButton.getChildAt(0);
        bottom.addView(playButton, keyParams(10));
        remote.addView(bottom);
        this.contentView = remote;
        LinearLayout.LayoutParams remoteParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        remoteParams.topMargin = ui.dp(8);
        root.addView(remote, remoteParams);
    }

    // One key of a row: an equal share of the width, 52 dp high, after a gap.
    private LinearLayout.LayoutParams keyParams(int gap) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, this.ui.dp(52), 1.0f);
        params.setMarginStart(this.ui.dp(gap));
        return params;
    }

    public final String hostProvider() {
        return (String) this.source.invoke();
    }

    // A short press of the key on the tv.
    public final void send(int keyCode) {
        this.connection.send(new FieldWriter(keyCode, 3));
    }

    public final void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
        refreshScreen();
    }

    // "Zoeken naar je tv…" while discovery or the subnet scan runs.
    public final void setScanning(boolean scanning) {
        this.scanning = scanning;
        refreshScreen();
    }

    public final void refreshScreen() {
        showState(this.connection.state);
    }

    /**
     * Shows the state in the status card, the pair card, the remote and the header. A disconnect
     * by the user wins over the state, which the connection only drops later.
     */
    public final void showState(ConnectionState state) {
        String host = hostProvider();
        boolean connected = false;
        boolean offline = false;
        String label;
        String hint;
        int color;
        if (this.disconnected || host == null && state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING && state != ConnectionState.NEEDS_PAIRING) {
            label = this.disconnected ? "Niet verbonden" : this.scanning ? "Zoeken naar je tv…" : "Geen tv gevonden";
            hint = "Zet de tv aan en gebruik hetzelfde wifi, of typ hieronder het adres van de tv.";
            color = -10655901;
        } else if (state == ConnectionState.CONNECTED) {
            connected = true;
            label = "Verbonden";
            hint = "";
            color = -2493029;
        } else if (state == ConnectionState.NEEDS_PAIRING) {
            label = "Koppelen nodig";
            hint = "Deze telefoon is nog niet gekoppeld met de tv.";
            color = -874592;
        } else if (state == ConnectionState.OFFLINE) {
            offline = true;
            label = "De tv reageert niet";
            hint = "Staat de tv aan, en zitten telefoon en tv op hetzelfde wifi?";
            color = -28796;
        } else {
            label = "Verbinden…";
            hint = "Even geduld.";
            color = -855057;
        }
        boolean pairing = !this.disconnected && state == ConnectionState.NEEDS_PAIRING;
        this.busy = pairing;
        this.textField.setText(label);
        this.hintText.setText(hint);
        this.statusCard.setVisibility(connected ? 8 : 0);
        this.retryButton.setVisibility(offline ? 0 : 8);
        this.choiceButton.setText(host != null ? "Verbreken" : "Opnieuw zoeken");
        this.choiceButton.setVisibility(host == null && this.scanning ? 8 : 0);
        this.addressRow.setVisibility(host == null ? 0 : 8);
        this.pairCard.setVisibility(pairing ? 0 : 8);
        this.contentView.setVisibility(connected ? 0 : 8);
        if (this.onAction != null) {
            this.onAction.invoke(color, label);
        }
    }

    // Connects to the typed address (ActionTask kind 1 ignores an empty one).
    public final void onConnect() {
        new ActionTask(this.addressField, this, 1).invoke();
    }

    // Sends the typed code as the pairing secret; the result comes back through PairingUiUpdater 1.
    public final void submit() {
        this.pairError.setVisibility(8);
        String code = this.codeField.getText().toString().trim();
        this.connection.executor.execute(new BackgroundTask(this.connection, code, new PairingUiUpdater(this, 1), 2));
    }

    // The keyboard button opens the keyboard, or closes it when open.
    public final void handleResume() {
        if (this.keyboardPanel.getVisibility() == 0) {
            handlePause();
        } else {
            showKeyboard();
        }
    }

    // Opens the keyboard with the tv's text. Text goes as IME edits while the tv has a text field
    // open, otherwise as key codes.
    public final void showKeyboard() {
        this.rawText = this.keyboardRequested;
        this.updatingText = true;
        this.typeField.setText(this.lastText);
        this.typeField.setSelection(this.lastText.length());
        this.updatingText = false;
        this.previousText = this.lastText;
        this.keyboardPanel.setVisibility(0);
        this.typeField.requestFocus();
        this.ui.context.getSystemService(InputMethodManager.class).showSoftInput(this.typeField, 0);
    }

    // Closes the keyboard; opened again, it starts from what was typed.
    public final void handlePause() {
        this.ui.context.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(this.typeField.getWindowToken(), 0);
        this.keyboardPanel.setVisibility(8);
        this.lastText = this.typeField.getText().toString();
    }

    // When the tv closes its text field, the keyboard closes too and the next one starts empty.
    public final void refreshKeyboard() {
        this.rawText = this.keyboardRequested;
        if (!this.keyboardRequested) {
            if (this.keyboardPanel.getVisibility() == 0) {
                handlePause();
            }
            this.lastText = "";
        }
    }
}
