/*
 * Tests the app update flow through MainActivity and UpdateManager's static state. The first test
 * follows the update bar from its text to the install-permission settings screen. Once installs
 * are allowed, it follows the update into a PackageInstaller session that is created for the app
 * package and finished, while update.apk in the cache directory disappears. The second test checks
 * that a found update is cached only when its version code beats the installed one.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import online.zenberix.remote.MainActivity;
import online.zenberix.remote.UpdateReceiver;
import tv.Ui;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Before
    public void standIns() throws Exception {
        tv.StandIns.start();
        // Both fields are static and live as long as the JVM, so clearing them keeps a cached
        // result or a listener from an earlier test's activity out of this one.
        UpdateManager.cachedUpdate = null;
        UpdateManager.listener = null;
    }

    @Test
    public void newerVersionIsShownAndInstalled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With onboarded set, the activity skips the onboarding steps (see OnboardingTest) and
        // opens on the tabs, where the update bar sits.
        app.getSharedPreferences("sara-remote", 0).edit().putBoolean("onboarded", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bar only appears after the update check has answered, so the test waits for it
        // through Ui.await instead of asserting at once.
        assertTrue(Ui.await(() -> activity.updateBar.getVisibility() == View.VISIBLE));
        assertEquals("Update 1.1 beschikbaar", activity.updateText.getText().toString());
        View root = activity.getWindow().getDecorView();
        // Without the permission to install, its settings open.
        Ui.click(root, "Bijwerken");
        // getNextStartedActivity returns the intent the click started; its action and package:
        // data select the per-app install-permission screen for this package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:online.zenberix.remote", settings.getDataString());
        assertEquals("Sta installeren toe en tik opnieuw", activity.updateText.getText().toString());

        // Granting the install permission on the shadow package manager makes the second click
        // take the install path instead of the settings path.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Session events land here in order: the package name when a session is created, then
        // "committed" when it finishes, so two entries mean one complete session.
        List<String> sessions = new ArrayList<>();
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int id) { sessions.add(installer.getSessionInfo(id).getAppPackageName()); }
            public void onBadgingChanged(int id) { }
            public void onActiveChanged(int id, boolean active) { }
            public void onProgressChanged(int id, float progress) { }
            public void onFinished(int id, boolean success) { sessions.add("committed"); }
        }, new Handler(Looper.getMainLooper()));
        Ui.click(root, "Bijwerken");
        File apk = new File(app.getCacheDir(), "update.apk");
        // The download goes into a session for this app, is committed and deleted.
        assertTrue(Ui.await(() -> sessions.size() == 2 && !apk.exists()));
        assertEquals(List.of("online.zenberix.remote", "committed"), sessions);
        // The session reports to UpdateReceiver (see UpdateReceiverTest).
        assertNotNull(PendingIntent.getBroadcast(app, 7, new Intent(app, UpdateReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }

    @Test
    public void onlyAHigherVersionCodeIsCached() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sentinel object: each pass waits until checkForUpdate replaces it, whether with a new
        // UpdateInfo or with null.
        UpdateInfo before = new UpdateInfo("0", "none");
        // The stand-in offers versionCode 2.
        for (int installed = 1; installed <= 3; installed++) {
            // Installed code 1 is below the offered 2, so only that pass caches 1.1; the equal
            // code 2 and the higher code 3 both leave the cache null.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .setLongVersionCode(installed);
            // Reset on every pass so the await below sees this pass's result and not the previous
            // one.
            UpdateManager.cachedUpdate = before;
            UpdateManager.checkForUpdate(app, false);
            assertTrue(Ui.await(() -> UpdateManager.cachedUpdate != before));
            if (installed == 1) {
                assertEquals("1.1", UpdateManager.cachedUpdate.versionName);
            } else {
                assertNull(UpdateManager.cachedUpdate);
            }
        }
    }
}
