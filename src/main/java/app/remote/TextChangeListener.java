/*
 * Re-renders the TvAppLauncher's app list from loadCachedApps after every edit of the watched
 * text. Only afterTextChanged acts; the other two callbacks do nothing.
 */
package app.remote;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeListener implements TextWatcher {
    public final TvAppLauncher controller;

    public TextChangeListener(TvAppLauncher tvAppLauncher) {
        this.controller = tvAppLauncher;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        TvAppLauncher tvAppLauncher = this.controller;
        // Runs on each keystroke, so loadCachedApps is called once per change.
        tvAppLauncher.renderApps(tvAppLauncher.loadCachedApps());
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
