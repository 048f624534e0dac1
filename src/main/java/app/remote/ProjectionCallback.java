package app.remote;

import android.media.projection.MediaProjection;

import online.zenberix.remote.CastService;

/**
 * Registered on the service's MediaProjection, on the main handler. When the projection stops
 * (the user ends it from the system, or another capture takes over) the cast session ends too.
 */
public final class ProjectionCallback extends MediaProjection.Callback {
    public final CastService service;

    public ProjectionCallback(CastService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        // stopCast clears projection before stopping it, so its own stop() coming back here does
        // no harm.
        service.stopCast();
    }
}
