/*
 * Dialog button callbacks keyed by action. Action 0 closes the dialog and opens cast setup. Action
 * 1 closes it and disconnects. Any other code closes it and reconnects by clearing the
 * "disconnected" flag and restarting discovery.
 */
package app.remote;

import android.app.Dialog;

import kotlin.jvm.functions.Function0;

import online.zenberix.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DialogActions implements Function0 {

	public final int action;

	public final Dialog dialog;

	public final MainActivity activity;

	public DialogActions(Dialog dialog, MainActivity mainActivity, int i) {
		this.action = i;
		this.dialog = dialog;
		this.activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		switch (this.action) {
			case 0: {
				this.dialog.dismiss();
				this.activity.showCastSetup();
				return Unit.INSTANCE;
			}
			// The same steps as the disconnect branch of ActivityActions.invoke(): queue
			// TaskRunnable on the executor, close the socket connection, forget the host, store
			// the flag and update the panel.
			case 1: {
				final Dialog dlg = this.dialog;
				final MainActivity ma = this.activity;
				dlg.dismiss();
				ConnectionManager connection = ma.remote;
				if (connection == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remote");
					throw null;
				}
				TaskRunnable tr = new TaskRunnable(connection, 0);
				connection.executor.execute(tr);
				((SocketConnection) ma.connectionLazy.getValue()).disconnect();
				ma.saveHost(null);
				ma.getPrefs().edit().putBoolean("disconnected", true).apply();
				RemotePanel rp = ma.remotePanel;
				if (rp == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				rp.setDisconnected(true);
				return Unit.INSTANCE;
			}
			// If remotePanel is unset, this throws only after the dialog is dismissed and the flag
			// is written.
			default: {
				this.dialog.dismiss();
				this.activity.getPrefs().edit().putBoolean("disconnected", false).apply();
				RemotePanel remotePanel = this.activity.remotePanel;
				if (remotePanel != null) {
					remotePanel.setDisconnected(false);
					this.activity.startDiscovery();
					return Unit.INSTANCE;
				}
				Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
				throw null;
			}
		}
	}
}
