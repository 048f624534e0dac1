/*
 * Resolve callbacks for MainActivity, each forwarded to the UI thread. On success, NsdServiceTask
 * mode 1 uses the resolved address. On failure, ScanRunnable mode 5 clears the resolving flag and
 * moves on to the next queued service, so one failed resolve does not stop the queue.
 */
package app.remote;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.MainActivity;

public final class NsdResolveListener implements NsdManager.ResolveListener {

	public final MainActivity activity;

	public NsdResolveListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override // android.net.nsd.NsdManager.ResolveListener
	public final void onResolveFailed(NsdServiceInfo i, int errorCode) {
		Intrinsics.checkNotNullParameter(i, "i");
		MainActivity mainActivity = this.activity;
		mainActivity.runOnUiThread(new ScanRunnable(5, mainActivity));
	}

	@Override // android.net.nsd.NsdManager.ResolveListener
	public final void onServiceResolved(NsdServiceInfo i) {
		Intrinsics.checkNotNullParameter(i, "i");
		MainActivity mainActivity = this.activity;
		mainActivity.runOnUiThread(new NsdServiceTask(mainActivity, i, 1));
	}
}
