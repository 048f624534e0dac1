/*
 * Checks that three settings switches store their preference and that the app obeys it: volume
 * keys, the keyboard shown on a tv request, and haptic feedback on a tab. toggle() flips one
 * switch and returns the stored value, so each pair of calls turns a setting off and then on
 * again.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.zenberix.remote.MainActivity;
import tv.Ui;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity activity;

    /** Taps the switch in Instellen's row title; returns the stored key. */
    boolean toggle(String title, String key) {
        if (activity.tab != 2) Ui.click(activity.getWindow().getDecorView(), "Instellen");
        // The title's grandparent is taken as the row, and its last child must be the Switch.
        ViewGroup row = (ViewGroup) Ui.find(activity.settingsPanel.root, title).getParent().getParent();
        ((Switch) row.getChildAt(row.getChildCount() - 1)).performClick();
        // A missing key reads as true.
        return activity.getPrefs().getBoolean(key, true);
    }

    @Test
    public void togglesAreStoredAndObeyed() throws Exception {
        tv.StandIns.start();
        // The flag is written before the activity is built, so it is in place when the activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tvTitle = activity.settingsPanel.tvRow.findViewWithTag("title");
        assertEquals("Geen tv", tvTitle.getText().toString());
        // The app acts as if connected, so the volume keys and the tv's keyboard requests count.
        activity.remote.state = ConnectionState.CONNECTED;
        activity.remotePanel.showState(ConnectionState.CONNECTED);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        assertFalse(toggle("Volumeknoppen", "volume-keys"));
        // False lets the key go on to the system, while true means the app consumed it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(toggle("Volumeknoppen", "volume-keys"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));

        assertFalse(toggle("Toetsenbord", "auto-keyboard"));
        // Stands in for the tv asking for text input.
        activity.remote.pendingCallback.invoke("abc", "");
        assertEquals(View.GONE, activity.remotePanel.keyboardPanel.getVisibility());
        assertTrue(toggle("Toetsenbord", "auto-keyboard"));
        activity.remote.pendingCallback.invoke("abc", "");
        assertEquals(View.VISIBLE, activity.remotePanel.keyboardPanel.getVisibility());

        View appsTab = (View) Ui.find(activity.getWindow().getDecorView(), "Apps").getParent();
        assertFalse(toggle("Trillen bij tikken", "haptics"));
        appsTab.performClick();
        // -1 from the shadow means no haptic feedback was performed.
        assertEquals(-1, shadowOf(appsTab).lastHapticFeedbackPerformed());
        assertTrue(toggle("Trillen bij tikken", "haptics"));
        appsTab.performClick();
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(appsTab).lastHapticFeedbackPerformed());
    }
}
