/*
 * Network service discovery listener for MainActivity. Only onServiceFound does any work; the
 * start, stop, loss and failure callbacks just check their arguments for null. A found service is
 * passed to the UI thread as NsdServiceTask mode 0, which queues it for resolving. The hop is
 * needed because NsdManager delivers these callbacks off the UI thread.
 */
package app.remote;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.MainActivity;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

	public final MainActivity activity;

	public NsdDiscoveryListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onDiscoveryStarted(String type) {
		Intrinsics.checkNotNullParameter(type, "type");
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onDiscoveryStopped(String type) {
		Intrinsics.checkNotNullParameter(type, "type");
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onServiceFound(NsdServiceInfo info) {
		Intrinsics.checkNotNullParameter(info, "info");
		MainActivity mainActivity = this.activity;
		// Nothing is resolved here. The task queues the service, and resolveNextService decides
		// when it is resolved.
		mainActivity.runOnUiThread(new NsdServiceTask(mainActivity, info, 0));
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onServiceLost(NsdServiceInfo info) {
		Intrinsics.checkNotNullParameter(info, "info");
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onStartDiscoveryFailed(String type, int i) {
		Intrinsics.checkNotNullParameter(type, "type");
	}

	@Override // android.net.nsd.NsdManager.DiscoveryListener
	public final void onStopDiscoveryFailed(String type, int i) {
		Intrinsics.checkNotNullParameter(type, "type");
	}
}
