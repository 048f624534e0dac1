// Stand-in for the phone system's screen-capture grant: the IMediaProjection token the consent
// screen hands back (in EXTRA_MEDIA_PROJECTION of its result) when the user allows casting.
// Robolectric has no media projection service, so a run gives this token in the consent result:
//   result.putExtras(ProjectionToken.grant(new ProjectionToken()))
// It keeps the app's callback, and stop() ends the projection and tells the app, as the system does.
package phone;

import android.app.ActivityOptions;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.RemoteException;

public final class ProjectionToken extends IMediaProjection.Stub {
    public volatile boolean started;
    public volatile boolean stopped;
    public volatile int virtualDisplays;
    private IMediaProjectionCallback callback;
    private ActivityOptions.LaunchCookie cookie;
    private int taskId = -1;

    /** The consent result's extras carrying this token. */
    public static Bundle grant(ProjectionToken token) {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return extras;
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        if (started) throw new IllegalStateException("projection already started");
        this.callback = callback;
        started = true;
    }

    @Override
    public void stop() throws RemoteException {
        if (stopped || !started) return;
        stopped = true;
        if (callback != null) callback.onStop();
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    // A screen capture mirrors the phone's screen onto the virtual display.
    @Override
    public int applyVirtualDisplayFlags(int flags) {
        return (flags & ~DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY)
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        if (this.callback == callback) this.callback = null;
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return cookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        this.cookie = cookie;
    }

    @Override
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public boolean isValid() {
        return started && !stopped;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
        virtualDisplays++;
    }
}
