package app.remote;

import android.content.pm.PackageInstaller;

/** Install-session settings that need API 31; only called on 31 and later. */
public final class PackageInstallHelper {

    public static void configureSession(PackageInstaller.SessionParams params) {
        // The app updates itself, so the installer need not ask the user again.
        params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
