/*
 * UI-side runnables for discovery, chosen by action. Modes 0 and 2 end the scanning indicator, 1
 * scrolls the cast view down, 3 scans the local Wi-Fi subnet for TVs, and 4 opens setup step 2.
 * Any other code clears the resolving flag and resolves the next service. Mode 3 takes the first
 * Wi-Fi network and its first non-loopback IPv4 address, then probes every other host of that /24
 * on a 48-thread pool. Found hosts go to HostCollector. The done callback, ActivityActions 18,
 * either goes with the pool to a BackgroundTask thread or runs at once when no Wi-Fi address is
 * found.
 */
package app.remote;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.ScrollView;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import c.CollectionOps;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.MainActivity;

public final class ScanRunnable implements Runnable {

	public final int action;

	public final MainActivity activity;

	public ScanRunnable(int i, MainActivity mainActivity) {
		this.action = i;
		this.activity = mainActivity;
	}

	@Override
	public final void run() {
		Inet4Address inet4Address;
		switch (this.action) {
			case 0: {
				final MainActivity mainActivity = this.activity;
				CastPanel castPanel = mainActivity.castPanel;
				if (castPanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("castPanel");
					throw null;
				}
				// The footer is hidden in every case. Scanning is turned off only while the
				// prober's cancelled flag is false.
				castPanel.footerText.setVisibility(8);
				NetworkProber prober = mainActivity.getDiscoveryState();
				if (!prober.cancelled) {
					RemotePanel remotePanel = mainActivity.remotePanel;
					if (remotePanel == null) {
						Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
						throw null;
					}
					remotePanel.setScanning(false);
					return;
				}
				return;
			}
			case 1: {
				ScrollView sv = this.activity.castScroll;
				if (sv != null) {
					// 130 is View.FOCUS_DOWN, which scrolls to the bottom.
					sv.fullScroll(130);
					return;
				}
				return;
			}
			case 2: {
				final MainActivity mainActivity = this.activity;
				NetworkProber prober = mainActivity.getDiscoveryState();
				if (!prober.cancelled) {
					RemotePanel remotePanel = mainActivity.remotePanel;
					if (remotePanel == null) {
						Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
						throw null;
					}
					remotePanel.setScanning(false);
					return;
				}
				return;
			}
			case 3: {
				final MainActivity mainActivity = this.activity;
				// A subnet scan starts only when no cast host and no TV host has been found yet.
				if (mainActivity.castHosts.isEmpty() && mainActivity.dismissedHosts.isEmpty()) {
					NetworkProber current = mainActivity.getDiscoveryState();
					// Mode 3 sets cancelled to true when it starts probing. While the flag stays
					// true, another mode-3 run returns here, and modes 0 and 2 leave the indicator
					// on.
					if (current.cancelled) {
						return;
					}
					RemotePanel remotePanel = mainActivity.remotePanel;
					if (remotePanel == null) {
						Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
						throw null;
					}
					remotePanel.setScanning(true);
					NetworkProber prober = mainActivity.getDiscoveryState();
					// onFound and collector are given to every ProbeTask. done is given to the
					// finishing thread, or runs directly when the scan cannot start.
					ActionHandler onFound = new ActionHandler(3, mainActivity);
					HostCollector collector = new HostCollector(1, mainActivity, MainActivity.class, "atvFound", "atvFound(Ljava/lang/String;)V");
					ActivityActions done = new ActivityActions(18, mainActivity);
					prober.getClass();
					if (prober.cancelled) {
						return;
					}
					ConnectivityManager connectivity = (ConnectivityManager) prober.context.getSystemService(ConnectivityManager.class);
					if (connectivity != null) {
						Network[] allNetworks = connectivity.getAllNetworks();
						Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
						int length = allNetworks.length;
						Network network = null;
						int index = 0;
						// Finds the first network with Wi-Fi transport (hasTransport(1) is
						// TRANSPORT_WIFI). Networks without capabilities are skipped.
						while (true) {
							if (index >= length) {
								break;
							}
							Network candidate = allNetworks[index];
							NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(candidate);
							if (networkCapabilities == null || !networkCapabilities.hasTransport(1)) {
								index++;
							} else {
								network = candidate;
								break;
							}
						}
						final Network wifiNetwork = network;
						// With no Wi-Fi network, done runs at once, so the scanning indicator is
						// cleared.
						if (wifiNetwork == null) {
							done.invoke();
							return;
						}
						LinkProperties props = connectivity.getLinkProperties(wifiNetwork);
						if (props != null) {
							Inet4Address wifiAddr = null;
							Iterable iterableLinkAddresses = props.getLinkAddresses();
							if (iterableLinkAddresses != null) {
								List destinationList = new ArrayList(CollectionOps.sizeOrDefault(iterableLinkAddresses));
								for (LinkAddress linkAddress : (Iterable<LinkAddress>) iterableLinkAddresses) {
									destinationList.add(linkAddress.getAddress());
								}
								List ipv4List = new ArrayList();
								for (Object obj : destinationList) {
									if (obj instanceof Inet4Address) {
										ipv4List.add(obj);
									}
								}
								Iterator iterator = ipv4List.iterator();
								while (true) {
									if (!iterator.hasNext()) {
										inet4Address = null;
										break;
									}
									Object next = iterator.next();
									if (!((Inet4Address) next).isLoopbackAddress()) {
										inet4Address = (Inet4Address) next;
										break;
									}
								}
								wifiAddr = (Inet4Address) inet4Address;
							}
							if (wifiAddr != null) {
								byte[] addr = wifiAddr.getAddress();
								String prefix = (addr[0] & 255) + "." + (addr[1] & 255) + "." + (addr[2] & 255) + ".";
								int lastOctet = addr[3] & 255;
								// Set before any probe is submitted, so a second mode-3 run
								// returns early while the flag stays set.
								prober.cancelled = true;
								// Probe every other address of the Wi-Fi /24 subnet.
								ExecutorService pool = Executors.newFixedThreadPool(48);
								int octet = 1;
								// Probes octets 1 to 254 except the device's own: 253 probes for
								// lastOctet 23. Octets 0 and 255 are never probed.
								while (octet < 255) {
									if (octet != lastOctet) {
										String host = prefix + octet;
										ProbeTask probeTask = new ProbeTask(prober, wifiNetwork, host, onFound, collector);
										pool.execute(probeTask);
									}
									octet++;
								}
								// shutdown() refuses new work but lets the queued probes run. The
								// pool and done are then handed to BackgroundTask mode 4.
								pool.shutdown();
								new Thread((Runnable) new BackgroundTask(prober, done, pool, 4)).start();
								return;
							}
							done.invoke();
							return;
						}
						done.invoke();
						return;
					}
					done.invoke();
					return;
				}
				return;
			}
			case 4: {
				// ActivityActions 16 posts this mode with a 1500 ms delay.
				this.activity.showSetupStep(2);
				return;
			}
			default: {
				MainActivity ma = this.activity;
				// Reached with mode 5 from NsdResolveListener.onResolveFailed. Clearing resolving
				// lets resolveNextService take the next queued service.
				ma.resolving = false;
				MainActivity.resolveNextService(ma);
			}
		}
	}
}
