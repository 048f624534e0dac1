package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Before
    public void standIns() throws Exception {
        tv.StandIns.start();
    }

    @Test
    public void newUserGoesThroughBothStepsToTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Screen.find(root, "SNELLE INSTALLATIE \u00b7 STAP 1 VAN 2"));
        assertNotNull(Screen.find(root, "Sara TV op je tv"));
        Screen.tap(root, "Sara staat al op mijn tv");
        root = activity.getWindow().getDecorView();
        assertNotNull(Screen.find(root, "Afstandsbediening koppelen"));
        assertNull(Screen.find(root, "Bediening"));
        Screen.tap(root, "Klaar");
        root = activity.getWindow().getDecorView();
        for (String tab : new String[]{"Bediening", "Apps", "Casten", "Instellen"}) {
            assertNotNull(tab, Screen.find(root, tab));
        }
        assertTrue(activity.getPrefs().getBoolean("onboarded", false));

        // The chosen tab comes back on the next start, which goes straight to the tabs.
        Screen.tap(root, "Casten");
        assertEquals(View.VISIBLE, activity.castPanel.rootLayout.getVisibility());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, next.tab);
        assertNotNull(Screen.find(next.getWindow().getDecorView(), "Instellen"));
        assertEquals(View.VISIBLE, next.scrollArea.getVisibility());
        assertEquals(View.GONE, next.remoteArea.getVisibility());
    }
}
