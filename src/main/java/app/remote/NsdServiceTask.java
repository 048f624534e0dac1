/*
 * UI-thread steps of the service resolve queue. Mode 0 appends a found service and asks the
 * activity to resolve the next one. Any other mode handles a resolved service and then continues
 * with the queue.
 */
package app.remote;

import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringOps;

import online.zenberix.remote.MainActivity;

public final class NsdServiceTask implements Runnable {

	public final int action;

	public final MainActivity activity;

	public final NsdServiceInfo serviceInfo;

	public NsdServiceTask(MainActivity mainActivity, NsdServiceInfo nsdServiceInfo, int i) {
		this.action = i;
		this.activity = mainActivity;
		this.serviceInfo = nsdServiceInfo;
	}

	@Override
	public final void run() {
		switch (this.action) {
			case 0: {
				MainActivity mainActivity = this.activity;
				mainActivity.resolveQueue.addLast(this.serviceInfo);
				MainActivity.resolveNextService(mainActivity);
				return;
			}
			default: {
				final MainActivity mainActivity = this.activity;
				// resolving is cleared before resolveNextService runs at the end, so the next
				// queued service can start. This happens even when the host has no address.
				mainActivity.resolving = false;
				NsdServiceInfo info = this.serviceInfo;
				InetAddress addr = info.getHost();
				
				String ip;
				if (addr != null) {
					ip = addr.getHostAddress();
				} else {
					ip = null;
				}
				
				// A service with no resolved address is skipped, but the queue still advances.
				if (ip != null) {
					String type = info.getServiceType();
					Intrinsics.checkNotNullExpressionValue(type, "getServiceType(...)");
					// A service whose type contains "saracast" starts a cast to the IP under the
					// service name. Any other service is treated as a TV and connected to, and the
					// TV dialog is closed only when the IP is newly added.
					if (StringOps.contains(type, false, "saracast")) {
						String name = info.getServiceName();
						Intrinsics.checkNotNullExpressionValue(name, "getServiceName(...)");
						mainActivity.cast(ip, name);
					} else {
						boolean added = mainActivity.dismissedHosts.add(ip);
						mainActivity.connectTo(ip);
						if (added) {
							mainActivity.dismissTvDialog();
						}
					}
				}
				MainActivity.resolveNextService(mainActivity);
			}
		}
	}
}
