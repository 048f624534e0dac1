package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.zenberix.remote.MainActivity;

/** Issue 10: the Apps tab fetches the TV's apps from the agent and opens one on the TV. */
@RunWith(RobolectricTestRunner.class)
public class TvAppsJobTest {
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarded", true).putString("host", "127.0.0.1").commit();
    }

    @Test
    public void appsTabFetchesAndOpensAnApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Ui.click(root, "Apps");
        View apps = activity.appsPanel.root;
        assertTrue(Ui.await(() -> Ui.find(apps, "Spotify") != null));
        // own app and launcher left out, sorted by label
        assertEquals(null, Ui.find(apps, "Sara TV"));
        // The cache holds one package|label pair per line, joined with \n and with no trailing
        // newline. Its order follows the labels, so Disney+ comes before Instellingen and YouTube
        // before YouTube Kids.
        assertEquals("com.disney.disneyplus|Disney+\ncom.android.tv.settings|Instellingen\n"
                + "com.netflix.ninja|Netflix\ncom.spotify.tv.android|Spotify\n"
                + "com.google.android.youtube.tv|YouTube\ncom.google.android.youtube.tvkids|YouTube Kids",
                activity.getPrefs().getString("tv-apps", null));

        // Opening an app must show a confirmation, set the agent's foreground to the app's
        // package, store that package in tv-apps-recent and add a Netflix entry to the recent row.
        Ui.click(apps, "Netflix");
        assertTrue(Ui.await(() -> Ui.find(apps, "Netflix is geopend op de tv.") != null));
        assertEquals("com.netflix.ninja", StandIns.agent().foreground);
        assertEquals("com.netflix.ninja", activity.getPrefs().getString("tv-apps-recent", null));
        assertTrue(Ui.find(activity.appsPanel.recentRow, "Netflix") != null);
    }
}
