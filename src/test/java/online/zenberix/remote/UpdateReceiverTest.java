/*
 * Feeds PackageInstaller status broadcasts straight into UpdateReceiver and checks the text each
 * one leaves in the running MainActivity. receive() blanks the settings panel's update subtitle
 * and the update bar text, delivers one result intent, drains the main looper, and requires both
 * views to show the same text. The statuses covered are success, aborted, a missing status, and
 * pending user action with and without the installer's confirmation intent.
 */
package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.remote.UpdateManager;
import tv.Ui;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {
    MainActivity activity;

    /** Delivers a status (null: none); returns what the screen shows. */
    String receive(Integer status, Intent extra) {
        // The subtitle is the view tagged "sub" inside the update row.
        TextView row = activity.settingsPanel.updateRow.findViewWithTag("sub");
        // Both views are blanked first, so an empty text after delivery shows the receiver wrote
        // nothing.
        row.setText("");
        activity.updateText.setText("");
        Intent result = new Intent().putExtra(Intent.EXTRA_INTENT, extra);
        if (status != null) result.putExtra(PackageInstaller.EXTRA_STATUS, status);
        new UpdateReceiver().onReceive(RuntimeEnvironment.getApplication(), result);
        // Drained so that any work the receiver posted to the main thread has run before the views
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.updateText.getText().toString(), row.getText().toString());
        return row.getText().toString();
    }

    @Test
    public void eachStatusReachesTheScreen() throws Exception {
        tv.StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sara-remote", 0).edit().putBoolean("onboarded", true).commit();
        UpdateManager.cachedUpdate = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update check of the start lands first, so it overwrites nothing below.
        assertTrue(Ui.await(() -> UpdateManager.cachedUpdate != null));
        // Clears activities started during setup, so the only one seen below is the one the
        // receiver starts.
        shadowOf(app).clearNextStartedActivities();

        assertEquals("Bijgewerkt.", receive(PackageInstaller.STATUS_SUCCESS, null));
        assertEquals("Bijwerken geannuleerd of mislukt.", receive(PackageInstaller.STATUS_FAILURE_ABORTED, null));
        // A result without EXTRA_STATUS gets the same failure text as an aborted install.
        assertEquals("Bijwerken geannuleerd of mislukt.", receive(null, null));

        // The installer needs the user: its screen opens in a new task.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Pending user action writes no text and starts the installer's intent.
        // FLAG_ACTIVITY_NEW_TASK is needed there because the receiver gets the application
        // context, not an activity.
        assertEquals("", receive(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an EXTRA_INTENT nothing is started, and still no text is written.
        assertEquals("", receive(PackageInstaller.STATUS_PENDING_USER_ACTION, null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
