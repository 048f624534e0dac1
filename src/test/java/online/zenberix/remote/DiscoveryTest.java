/*
 * Tests how MainActivity finds tvs through network service discovery and how it manages the saved
 * tv. launch() writes preferences and builds the activity; find() and resolve() hand services to
 * the discovery and resolve listeners the activity registered on the shadow NsdManager, and
 * sheet() opens the tv sheet from the header. The tests cover connecting to a found remote service
 * and picking or forgetting it in the sheet, resolving one service at a time, and when a newly
 * found tv may replace a saved one.
 */
package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import app.remote.ConnectionState;
import tv.Ui;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Cast receiver service type, with the trailing dot the activity's discovery listener is
     * registered under.
     */
    static final String CAST = "_saracast._tcp.";
    MainActivity activity;
    ShadowNsdManager nsd;

    /**
     * Preferences are written before the activity is built, since it reads them while starting.
     */
    void launch() throws Exception {
        tv.StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nsd = shadowOf(activity.getSystemService(NsdManager.class));
    }

    /** The network reports a service; returns it. */
    NsdServiceInfo find(String type, String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceType(type);
        info.setServiceName(name);
        // Only the first listener for the type is told, so the activity must already be
        // discovering that type.
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(info);
        return info;
    }

    /** Its pending resolve answers with the TV stand-in. */
    void resolve(NsdServiceInfo info) throws Exception {
        // Host and port are filled in before the answer, as a completed resolve would carry them.
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(6466);
        // A resolve listener exists only while the activity has a resolve pending for this
        // service; getResolveListeners returns null otherwise, as servicesAreResolvedOneAtATime
        // checks.
        nsd.getResolveListeners(info).get(0).onServiceResolved(info);
    }

    /** Taps the header's tv name and returns the tv sheet it opens. */
    View sheet() {
        // The header shows the tv's name, so clicking by that text hits the header.
        Ui.click(activity.getWindow().getDecorView(), activity.titleView.getText().toString());
        // The latest dialog is the sheet just opened, as long as nothing else showed a dialog in
        // between.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void foundTvConnectsAndTheSheetPicksAndForgetsIt() throws Exception {
        launch();
        resolve(find("_androidtvremote2._tcp.", "Woonkamer tv"));
        // The resolved address becomes the activity's host.
        assertEquals("127.0.0.1", activity.getHost());
        // The stand-in never paired this phone, so it asks for pairing.
        assertTrue(Ui.await(() -> activity.remote.state == ConnectionState.NEEDS_PAIRING));
        resolve(find(CAST, "Woonkamer"));
        // Cast receivers are tracked apart from remote services; the cast panel selects the found
        // receiver by its service name.
        assertEquals("Woonkamer", activity.castPanel.findSelectedTarget().getSecond());

        View list = sheet();
        assertNotNull(Ui.find(list, "127.0.0.1"));
        // Picking a tv in the list closes the sheet.
        Ui.click(list, "Woonkamer");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Verbreken clears the host and stores disconnected as true; Opnieuw zoeken sets it back
        // to false, and Tv toevoegen opens the cast overlay.
        Ui.click(sheet(), "Verbreken");
        assertNull(activity.getHost());
        assertTrue(activity.getPrefs().getBoolean("disconnected", false));
        Ui.click(sheet(), "Opnieuw zoeken");
        assertFalse(activity.getPrefs().getBoolean("disconnected", true));
        Ui.click(sheet(), "Tv toevoegen");
        assertEquals(View.VISIBLE, activity.castOverlay.getVisibility());
    }

    @Test
    public void servicesAreResolvedOneAtATime() throws Exception {
        launch();
        NsdServiceInfo first = find(CAST, "Keuken");
        NsdServiceInfo second = find(CAST, "Zolder");
        NsdServiceInfo third = find(CAST, "Slaapkamer");
        // Of three services found at once, only the first has a resolve listener; the next one
        // gets its own only after the previous resolve ends.
        assertEquals(1, nsd.getResolveListeners(first).size());
        assertNull(nsd.getResolveListeners(second));
        resolve(first);
        assertEquals(1, nsd.getResolveListeners(second).size());
        assertNull(nsd.getResolveListeners(third));
        // A failed resolve also lets the next one go.
        nsd.getResolveListeners(second).get(0).onResolveFailed(second, NsdManager.FAILURE_INTERNAL_ERROR);
        // The failed resolve passed the turn on to the third service.
        assertEquals(1, nsd.getResolveListeners(third).size());
    }

    @Test
    public void onlyAStaleSavedTvIsReplaced() throws Exception {
        // A tv saved elsewhere: nothing answers on 127.0.0.2.
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putString("host", "127.0.0.2").commit();
        launch();
        assertTrue(Ui.await(() -> activity.remote.state == ConnectionState.OFFLINE));

        // While the remote reports CONNECTED, connectTo keeps the saved host.
        activity.remote.state = ConnectionState.CONNECTED;
        activity.connectTo("127.0.0.1");
        assertEquals("127.0.0.2", activity.getHost());
        activity.remote.state = ConnectionState.OFFLINE;
        // Being offline alone is not enough: while the saved host is in castHosts or in
        // dismissedHosts, connectTo still keeps it. It is removed again so that each collection is
        // tested on its own.
        for (Collection<String> seen : List.of(activity.castHosts, activity.dismissedHosts)) {
            seen.add("127.0.0.2");
            activity.connectTo("127.0.0.1");
            assertEquals("127.0.0.2", activity.getHost());
            seen.remove("127.0.0.2");
        }

        // With the saved host offline and in neither collection, connectTo moves both the remote
        // and the activity to the new address and drops the old host from hostNames.
        activity.connectTo("127.0.0.1");
        assertEquals("127.0.0.1", activity.remote.host);
        assertEquals("127.0.0.1", activity.getHost());
        assertFalse(activity.hostNames.containsKey("127.0.0.2"));
    }
}
