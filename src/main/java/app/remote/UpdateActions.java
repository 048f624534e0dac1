/*
 * Provides MainScreen's actions as Function0 objects chosen by kind. Kinds 0 to 3 forward to the
 * screen's callbacks, kind 4 drives the update row, and any other kind opens a web page. Each call
 * returns Unit.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;

import io.github.beltetia.adb.DeferredTask;

import kotlin.jvm.functions.Function0;

public final class UpdateActions implements Function0 {
    public final MainScreen owner;
    public final int kind;

    public UpdateActions(MainScreen mainScreen, int n) {
        this.kind = n;
        this.owner = mainScreen;
    }

    @Override
    public final Object invoke() {
        int n = this.kind;
        MainScreen mainScreen = this.owner;

        switch (n) {
            case 0: {
                mainScreen.statusSource.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                mainScreen.onAdd.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                mainScreen.onUndo.invoke();
                return Unit.INSTANCE;
            }
            case 3: {
                mainScreen.onApps.invoke();
                return Unit.INSTANCE;
            }
            case 4: {
                // With no cached update, the row shows a searching label, a check starts, and a
                // DeferredTask of kind 5 on the row runs after 2500 ms.
                if (UpdateManager.cachedUpdate == null) {
                    View updateRow = mainScreen.updateRow;
                    ((TextView) updateRow.findViewWithTag("sub")).setText("Zoeken\u2026");
                    UpdateManager.checkForUpdate(mainScreen.refreshStatus.context, true);
                    View updateRow2 = mainScreen.updateRow;
                    updateRow2.postDelayed(new DeferredTask(mainScreen, 5), 2500L);
                    break;
                }
                Context context = mainScreen.refreshStatus.context;
                // If the app may not install packages, the settings screen opens and the row asks
                // the user to allow it and tap again; nothing is started on this tap.
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    UpdateManager.openInstallSettings(mainScreen.refreshStatus.context);
                    View updateRow = mainScreen.updateRow;
                    ((TextView) updateRow.findViewWithTag("sub")).setText("Sta installeren toe en tik opnieuw");
                    break;
                }
                Context context2 = mainScreen.refreshStatus.context;
                // The static cache is read again and null-checked before a named thread gets the
                // update with the application context, which stays valid beyond this screen.
                UpdateInfo update = UpdateManager.cachedUpdate;
                if (update != null) {
                    Context applicationContext = context2.getApplicationContext();
                    Thread thread = new Thread(new BackgroundTask2(applicationContext, update, 12), "demo-update");
                    thread.start();
                }
                break;
            }
            default: {
                // Any failure to start the viewer, such as no app able to open the link, is
                // swallowed and Unit is returned.
                try {
                    mainScreen.refreshStatus.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://tvapp.example/tv/")));
                    return Unit.INSTANCE;
                }
                catch (Throwable throwable) {
                    return Unit.INSTANCE;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
