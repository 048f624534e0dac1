package app.remote;

/** A newer version of this app, as the update description names it: its version and its APK. */
public final class UpdateInfo {

    public final String versionName;
    public final String apk;

    public UpdateInfo(String versionName, String apk) {
        this.versionName = versionName;
        this.apk = apk;
    }
}
