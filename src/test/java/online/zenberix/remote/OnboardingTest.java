/*
 * Walks a first-time user through MainActivity's two onboarding steps to the tab bar, then builds
 * a second MainActivity to check what it restores. The onboarded flag stored by the first run lets
 * the second start skip onboarding. The tab chosen in the first activity decides where the second
 * one opens. Back presses are checked against the overlays in the order they were opened.
 */
package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.Ui;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Test
    public void newUserGoesThroughBothStepsToTheTabs() throws Exception {
        tv.StandIns.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Ui.find(root, "SNELLE INSTALLATIE \u00b7 STAP 1 VAN 2"));
        assertNotNull(Ui.find(root, "Sara TV op je tv"));
        Ui.click(root, "Sara staat al op mijn tv");
        // The decor view is fetched again after each step so that finds search the views shown
        // now.
        root = activity.getWindow().getDecorView();
        assertNotNull(Ui.find(root, "Afstandsbediening koppelen"));
        // At step 2 the tab labels, such as Bediening, are not shown yet.
        assertNull(Ui.find(root, "Bediening"));
        Ui.click(root, "Klaar");
        root = activity.getWindow().getDecorView();
        for (String tab : new String[]{"Bediening", "Apps", "Casten", "Instellen"}) assertNotNull(Ui.find(root, tab));
        assertTrue(activity.getPrefs().getBoolean("onboarded", false));

        // The next start shows the tabs, on the last tab.
        Ui.click(root, "Casten");
        // The tab picked here is remembered: the second activity opens on index 1 with the remote
        // area hidden.
        assertEquals(View.VISIBLE, activity.castPanel.rootLayout.getVisibility());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, next.tab);
        assertEquals(View.GONE, next.remoteArea.getVisibility());

        // Back closes the start overlay, then the cast overlay, then the app.
        View tabs = next.getWindow().getDecorView();
        // These clicks open the cast overlay and then the start overlay on top of it.
        Ui.click(tabs, "Instellen");
        Ui.click(tabs, "Sara op een tv zetten");
        Ui.click(tabs, "Start inrichten");
        // Each back press closes the topmost overlay first; the activity only finishes once none
        // is open.
        next.onBackPressed();
        assertEquals(View.GONE, next.startOverlay.getVisibility());
        assertEquals(View.VISIBLE, next.castOverlay.getVisibility());
        next.onBackPressed();
        assertEquals(View.GONE, next.castOverlay.getVisibility());
        assertFalse(next.isFinishing());
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }
}
