/*
 * Debounces edits in a RemotePanel text field so that searchTask runs 150 ms after the last
 * change.
 */
package app.remote;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import io.github.beltetia.adb.DeferredTask;

public final class SearchTextWatcher implements TextWatcher {
    public final RemotePanel owner;
    public final EditText input;

    public SearchTextWatcher(RemotePanel remotePanel, EditText editText) {
        this.owner = remotePanel;
        this.input = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        RemotePanel remotePanel = this.owner;
        // Edits made while updatingText is set are ignored, so the panel's own text updates do not
        // start a search.
        if (remotePanel.updatingText) return;
        View view = this.input;
        DeferredTask searchTask = remotePanel.searchTask;
        // Removing the pending task first restarts the delay, so quick typing leads to one run
        // after typing stops.
        view.getHandler().removeCallbacks(searchTask);
        Handler handler = view.getHandler();
        handler.postDelayed(searchTask, 150L);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
    }
}
