package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.StartPanel;
import app.remote.StartTask;
import online.zenberix.remote.MainActivity;

/** Issue 11: Instellen, "Start inrichten" reads the TV's start status; pinning an app saves it. */
@RunWith(RobolectricTestRunner.class)
public class StartEditorJobTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarded", true).putString("host", "127.0.0.1").commit();
    }

    /**
     * The test starts from one pin, so the pinned list must first be filled from the agent before
     * Spotify is pinned.
     */
    @Test
    public void pinAnAppOnTheTv() throws Exception {
        SaraAgent agent = StandIns.agent();
        agent.pins = List.of("com.netflix.ninja");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Ui.click(root, "Instellen");
        Ui.click(root, "Start inrichten");
        ViewGroup pinned = activity.startPanel.pinnedList;
        assertTrue(Ui.await(() -> Ui.find(pinned, "Netflix") != null));
        View spotify = Ui.find(activity.startPanel.suggestionList, "Spotify");
        // The "Op Start zetten" button is searched from the Spotify suggestion's parent row. The
        // pinned list is checked at once, since the click has already idled the looper, while the
        // agent's copy is awaited and must end as [netflix, spotify], with the new pin appended.
        Ui.click((View) spotify.getParent(), "Op Start zetten");
        assertTrue(Ui.find(pinned, "Spotify") != null);
        assertTrue(Ui.await(() -> agent.pins.size() == 2));
        assertEquals(List.of("com.netflix.ninja", "com.spotify.tv.android"), agent.pins);
    }

    @Test
    public void statusDropsBlankPinsOrSaysTheTvIsUnreachable() throws Exception {
        SaraAgent agent = StandIns.agent();
        // A blank and an empty package sit between two real ones; the panel must drop both and
        // keep the order of the rest.
        agent.pins = List.of("com.netflix.ninja", " ", "", "com.spotify.tv.android");
        agent.background = new byte[]{1};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartPanel panel = activity.startPanel;
        // Runs the status task directly on the test thread rather than through the "Start
        // inrichten" button.
        new StartTask(panel, 2).run();
        // The background is cleared only after run() returns, yet customBackground must still be
        // true from the status read while it was set.
        agent.background = null;
        assertTrue(Ui.await(() -> panel.dirty));
        assertEquals(List.of("com.netflix.ninja", "com.spotify.tv.android"), panel.pinned);
        assertTrue(panel.customBackground);

        // Without a host, the same task must end in the unreachable message on the clock label.
        activity.getPrefs().edit().remove("host").commit();
        new StartTask(panel, 2).run();
        assertTrue(Ui.await(() -> panel.clockLabel.getText().toString().startsWith("Kan Sara TV niet bereiken.")));
    }

    @Test
    public void presetThenDefaultBackground() throws Exception {
        SaraAgent agent = StandIns.agent();
        agent.background = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.startPanel.root;
        activity.startPanel.render();
        Ui.click(panel, "Aurora");
        assertTrue(Ui.await(() -> Ui.find(panel, "Nu: Aurora") != null));
        // The cast is needed because 0xFF alone is the int 255, while the stored byte reads as -1.
        assertEquals((byte) 0xFF, agent.background[0]);
        Ui.click(panel, "Standaardachtergrond");
        assertTrue(Ui.await(() -> Ui.find(panel, "Nu: standaardachtergrond") != null));
        assertEquals(null, agent.background);
    }
}
