package app.remote;

import android.hardware.display.DisplayManager;
import android.view.Display;

import online.zenberix.remote.CastService;

/**
 * Follows the phone's own display while casting. When it turns, the current encoder pass is told
 * to stop (CastService.stopping); CastTask then starts the next pass at chooseResolution's new
 * size, which also records the new rotation.
 */
public final class CastDisplayListener implements DisplayManager.DisplayListener {
    public final CastService service;

    public CastDisplayListener(CastService service) {
        this.service = service;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        // The virtual display of the cast reports changes too; only display 0 counts.
        if (displayId != Display.DEFAULT_DISPLAY) return;
        Display display = ((DisplayManager) service.displayManagerProvider.getValue()).getDisplay(displayId);
        if (display.getRotation() != service.rotation) {
            service.stopping = true;
        }
    }
}
