/*
 * Connects to a host chosen in a dialog. It closes the dialog, clears the stored "disconnected"
 * flag and the panel's disconnected look, saves the host, and asks the connection manager to
 * connect. It then shows the manager's state on the remote panel.
 */
package app.remote;

import android.app.Dialog;

import kotlin.jvm.functions.Function0;

import online.zenberix.remote.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class DeviceConnectTask implements Function0 {

	public final Dialog dialog;

	public final MainActivity activity;

	public final String host;

	public DeviceConnectTask(Dialog dialog, MainActivity mainActivity, String str) {
		this.dialog = dialog;
		this.activity = mainActivity;
		this.host = str;
	}

	@Override
	public final Object invoke() {
		final Dialog dlg = this.dialog;
		final MainActivity ma = this.activity;
		final String host = this.host;
		// The order matters: the flag and the saved host are written before connect(host), and the
		// state is read only after connect returns, so the panel shows the state as it stands at
		// that point.
		dlg.dismiss();
		ma.getPrefs().edit().putBoolean("disconnected", false).apply();
		RemotePanel remotePanel = ma.remotePanel;
		if (remotePanel == null) {
			Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
			throw null;
		}
		remotePanel.setDisconnected(false);
		ma.saveHost(host);
		ConnectionManager connection = ma.remote;
		if (connection == null) {
			Intrinsics.throwUninitializedPropertyAccessException("remote");
			throw null;
		}
		connection.connect(host);
		RemotePanel remotePanel2 = ma.remotePanel;
		if (remotePanel2 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
			throw null;
		}
		ConnectionManager current = ma.remote;
		if (current != null) {
			remotePanel2.showState(current.state);
			return Unit.INSTANCE;
		}
		Intrinsics.throwUninitializedPropertyAccessException("remote");
		throw null;
	}
}
