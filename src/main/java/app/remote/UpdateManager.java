package app.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Self-updates. The update description on the app's pages names the newest version and its APK;
 * a version newer than the installed one is kept in cachedUpdate. The listener hears of each
 * finished check and the callback shows the messages of the download and install.
 */
public final class UpdateManager {

    /** The update description: {"versionCode": 2, "versionName": "2.0", "apk": "https://…"}. */
    private static final String UPDATE_URL = "https://homescreen.example/tv/update.json";

    public static UpdateInfo cachedUpdate;
    public static ActivityActions listener;
    public static ActionHandler callback;

    /**
     * Fetches the description on a thread. Only a versionCode above the installed one is cached;
     * any other answer clears the cache. A failed check is reported only when the user asked.
     */
    public static void checkForUpdate(Context context, boolean manual) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                JSONObject json;
                try (InputStream in = conn.getInputStream()) {
                    json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } finally {
                    conn.disconnect();
                }
                long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                UpdateInfo info = json.getLong("versionCode") > installed
                        ? new UpdateInfo(json.getString("versionName"), json.getString("apk"))
                        : null;
                new Handler(Looper.getMainLooper()).post(() -> {
                    cachedUpdate = info;
                    if (listener != null) listener.invoke();
                });
            } catch (Exception e) {
                if (manual) postMessage("Zoeken naar updates lukte niet. Heb je internet?");
            }
        }, "sara-update-check").start();
    }

    /** Opens the settings page where the user allows this app to install apps. */
    public static void openInstallSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** Shows a message on the screen through the callback, on the main thread, from any thread. */
    public static void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.invoke(message);
        });
    }
}
