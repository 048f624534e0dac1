/*
 * Function reference bound to a MainActivity for atvFound, which ScanRunnable passes to each
 * subnet probe. For each found IP, it adds the IP to dismissedHosts and connects to it. The TV
 * dialog is closed only when add reports the IP as newly added.
 */
package app.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.MainActivity;
import kotlin.Unit;

public final class HostCollector extends FunctionReference implements Function1 {
	public HostCollector(int arity, Object receiver, Class owner, String name, String signature) {
		super(arity, receiver, owner, name, signature, 0);
	}

	@Override
	public final Object invoke(Object obj) {
		String ip = (String) obj;
		Intrinsics.checkNotNullParameter(ip, "p0");
		MainActivity mainActivity = (MainActivity) this.receiver;
		boolean added = mainActivity.dismissedHosts.add(ip);
		mainActivity.connectTo(ip);
		if (added) {
			mainActivity.dismissTvDialog();
		}
		return Unit.INSTANCE;
	}
}
