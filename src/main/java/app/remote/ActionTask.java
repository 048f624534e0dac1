/*
 * Runs one of three deferred UI actions chosen by kind, casting target and argument to the types
 * that kind expects, and returns Unit in every branch. Kind 0 stores a cast target string in the
 * panel's preferences and rebuilds its list. Kind 1 submits the trimmed text of an address field.
 * Every other kind, including the 2 that StartPanel passes, pins a package to Start.
 */
package app.remote;

import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ActionTask implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                CastPanel castPanel = (CastPanel) target;
                SharedPreferences.Editor edit = castPanel.prefs.edit();
                edit.putString("cast-target", (String) argument);
                edit.apply();
                // statusKey is reset before rebuildList, so the rebuilt list sees it empty.
                castPanel.statusKey = "";
                castPanel.rebuildList();
                return Unit.INSTANCE;
            case 1:
                EditText editText = (EditText) target;
                String string = app.text.StringOps.trim(editText.getText().toString()).toString();
                // Blank or whitespace-only input does nothing: the keyboard stays up and onAddress
                // is not called.
                if (string.length() > 0) {
                    RemotePanel remotePanel = (RemotePanel) argument;
                    remotePanel.ui.context.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    remotePanel.onAddress.invoke(string);
                }
                return Unit.INSTANCE;
            default:
                StartPanel startPanel = (StartPanel) target;
                startPanel.pinned.add((String) argument);
                startPanel.savePinned();
                return Unit.INSTANCE;
        }
    }
}
