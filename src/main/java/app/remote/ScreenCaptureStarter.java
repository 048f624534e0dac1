/*
 * Function reference bound to a MainActivity that routes cast requests into the screen-capture
 * flow. invoke(id, name) records the pair as the activity's pendingCast and then asks for one of
 * two things: RECORD_AUDIO permission, at most once, or MediaProjection screen-capture consent.
 * The cast itself is not started in this class; only pendingCast and the requests made here are
 * left for the activity to act on.
 */
package app.remote;

import android.media.projection.MediaProjectionManager;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.CastService;
import online.zenberix.remote.MainActivity;
import kotlin.Unit;

/**
 * Function reference bound to MainActivity. invoke() shows the TV dialog for action 0 and returns
 * the TV title otherwise. invoke(id, name) starts casting.
 */
public final class ScreenCaptureStarter extends FunctionReference implements Function0, Function2 {

	/**
	 * Used only by the no-argument invoke(). invoke(id, name) ignores it.
	 */
	public final int action;

	public ScreenCaptureStarter(int arity, Object receiver, Class owner, String name, String signature, int i) {
		super(arity, receiver, owner, name, signature, 0);
		this.action = i;
	}

	@Override
	public final Object invoke() {
		switch (this.action) {
			case 0: {
				((MainActivity) this.receiver).showTvSheet();
				return Unit.INSTANCE;
			}
			default: {
				return ((MainActivity) this.receiver).tvName();
			}
		}
	}

	@Override
	public final Object invoke(Object p0, Object p1) {
		String id = (String) p0;
		String name = (String) p1;
		Intrinsics.checkNotNullParameter(id, "p0");
		Intrinsics.checkNotNullParameter(name, "p1");
		MainActivity mainActivity = (MainActivity) this.receiver;
		mainActivity.getClass();
		String str = CastService.TAG;
		// Nothing happens while PackageLabels.isPairing() is true.
		if (!PackageLabels.isPairing()) {
			// Stored before either request, so it is set whichever prompt follows.
			mainActivity.pendingCast = new Pair(id, name);
			// RECORD_AUDIO is requested only if it is not granted and has never been asked for.
			// "audio-asked" is saved first, so later calls go straight to the capture prompt even
			// after a denial.
			if (mainActivity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0 && !mainActivity.getPrefs().getBoolean("audio-asked", false)) {
				mainActivity.getPrefs().edit().putBoolean("audio-asked", true).apply();
				mainActivity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 3);
			} else {
				Object systemService = mainActivity.getSystemService(MediaProjectionManager.class);
				MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) systemService;
				// createScreenCaptureIntent opens the system consent screen. Request code 1
				// identifies its result, as code 3 does for the permission request.
				mainActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
			}
		}
		return Unit.INSTANCE;
	}
}
