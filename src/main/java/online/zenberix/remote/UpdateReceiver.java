/*
 * Handles package installer status broadcasts. Status -1 opens the confirmation activity carried
 * in the broadcast. Status 0 reports success. Any other value, including the fallback of 1 when
 * the extra is missing, reports a cancelled or failed update.
 */
package online.zenberix.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import app.remote.UpdateManager;

public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(intent, "intent");
        int fallback = 1;
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", fallback);
        if (status == -1) {
            Intent intentExtra = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (intentExtra == null) return;
            // Flag 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when starting an
            // activity from a receiver context.
            Intent addFlags = intentExtra.addFlags(268435456);
            ctx.startActivity(addFlags);
            return;
        }
        if (status != 0) {
            UpdateManager.postMessage("Bijwerken geannuleerd of mislukt.");
        } else {
            UpdateManager.postMessage("Bijgewerkt.");
        }
    }
}
