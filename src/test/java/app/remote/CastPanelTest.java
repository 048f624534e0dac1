/*
 * Drives the cast panel through its states with Robolectric. show() pushes a status text as the
 * app reports it and reads back the title, status and button. The test adds tv targets, clicks,
 * and sets CastService's static fields to reach each state. Those statics outlive a test, so the
 * status text is reset after each one.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import online.zenberix.remote.CastService;
import online.zenberix.remote.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CastPanelTest {
    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, before any activity is built.
        tv.StandIns.start();
    }

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity and panel.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CastPanel panel = activity.castPanel;

    // Reported as the app does: the resumed activity refreshes the panel.
    private String show(String status) {
        PackageLabels.updateStatus(status);
        // The refresh is posted to the main looper, so the texts change only after the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        return panel.titleView.getText() + " | " + panel.statusView.getText() + " | " + panel.actionButton.getText();
    }

    @After
    public void idle() {
        CastService.statusText = "";
    }

    @Test
    public void statusRules() {
        assertEquals("Geen tv gevonden | Casten werkt met tv's waarop Sara TV staat. | Start casten", show("Gestopt."));
        // With no tv the button is dimmed, and a click leaves no pending cast.
        assertEquals(0.4f, panel.actionButton.getAlpha(), 0f);
        panel.actionButton.performClick();
        assertNull(activity.pendingCast);

        // One tv: no list; a failure stays in view, "Gestopt." gives the usual line.
        panel.targets.put("127.0.0.1", "Woonkamer");
        panel.foundDevices.add("127.0.0.1");
        panel.rebuildList();
        // 8 is View.GONE, so a single tv shows no list.
        assertEquals(8, panel.deviceList.getVisibility());
        assertEquals("Naar Woonkamer | Je telefoon blijft stil, het geluid komt uit de tv. | Start casten", show("Gestopt."));
        assertEquals("Naar Woonkamer | Kan Woonkamer niet bereiken. Staat Sara TV aan? | Start casten",
                show("Kan Woonkamer niet bereiken. Staat Sara TV aan?"));

        // Several tvs: a list to pick from; the pick is kept under cast-target.
        panel.targets.put("127.0.0.2", "Slaapkamer");
        panel.rebuildList();
        assertEquals(0, panel.pickHeader.getVisibility());
        ViewGroup card = (ViewGroup) panel.deviceList.getChildAt(0);
        // The address that is in foundDevices is labelled Online, while the one only in targets
        // shows its address.
        assertEquals("Online", ((TextView) card.getChildAt(0).findViewWithTag("sub")).getText());
        assertEquals("127.0.0.2", ((TextView) card.getChildAt(2).findViewWithTag("sub")).getText());
        card.getChildAt(2).performClick();
        assertEquals("127.0.0.2", activity.getPrefs().getString("cast-target", null));
        assertEquals("Naar Slaapkamer", panel.titleView.getText().toString());

        // Connecting: the dots pulse and the button stops the cast.
        assertEquals("Verbinden… | Even geduld, de tv maakt zich klaar. | Stoppen", show("Verbinden met Slaapkamer…"));
        assertTrue(PackageLabels.isPairing());
        // There is one animator for each pulsing dot.
        assertEquals(3, ((java.util.List<?>) panel.animators).size());
        panel.actionButton.performClick();
        assertEquals("online.zenberix.remote.STOP",
                shadowOf(activity.getApplication()).getNextStartedService().getAction());

        // Live: the tv's name and the time since the stream started.
        CastService.hostName = "Slaapkamer";
        // 3,723,000 ms is 3,723 s, which renders as 1:02:03. The 75,000 ms below is 75 s and
        // renders as 1:15, with no hours part.
        CastService.lastTimestamp = System.currentTimeMillis() - 3_723_000L;
        assertEquals("Op Slaapkamer | Live · 1:02:03 | Stoppen", show("Je scherm staat op de tv"));
        CastService.lastTimestamp = System.currentTimeMillis() - 75_000L;
        assertEquals("1:15", CastPanel.elapsedText());
    }
}
