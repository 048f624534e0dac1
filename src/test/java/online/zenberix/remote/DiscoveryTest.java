package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import java.net.InetAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import app.remote.ConnectionState;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    static final String REMOTE = "_androidtvremote2._tcp.";
    static final String CAST = "_saracast._tcp.";
    MainActivity activity;
    ShadowNsdManager nsd;

    @Before
    public void start() throws Exception {
        tv.StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", true).commit();
    }

    void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nsd = shadowOf(activity.getSystemService(NsdManager.class));
    }

    /** The network reports a service of type with name; returns it as found. */
    NsdServiceInfo find(String type, String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceType(type);
        info.setServiceName(name);
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(info);
        return info;
    }

    /** The pending resolve of info answers with the TV stand-in's address. */
    void resolve(NsdServiceInfo info) throws Exception {
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(6466);
        nsd.getResolveListeners(info).get(0).onServiceResolved(info);
    }

    /** Taps the header's tv name, which opens the tv sheet. */
    void header() {
        Screen.tap(activity.getWindow().getDecorView(), activity.titleView.getText().toString());
    }

    @Test
    public void foundTvConnectsAndTheSheetPicksAndForgetsIt() throws Exception {
        launch();
        assertEquals(1, nsd.getDiscoveryListeners(REMOTE).size());
        assertEquals(1, nsd.getDiscoveryListeners(CAST).size());
        resolve(find(REMOTE, "Woonkamer tv"));
        assertEquals("127.0.0.1", activity.getHost());
        // The stand-in has not paired this phone: the remote reaches it and asks for the pairing.
        assertTrue(Screen.await(() -> activity.remote.state == ConnectionState.NEEDS_PAIRING));
        resolve(find(CAST, "Woonkamer"));
        assertEquals("Woonkamer", activity.castPanel.findSelectedTarget().second);

        View root = activity.getWindow().getDecorView();
        header();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View list = sheet.getWindow().getDecorView();
        assertNotNull(Screen.find(list, "127.0.0.1"));
        Screen.tap(list, "Woonkamer");
        assertFalse(sheet.isShowing());
        assertEquals("127.0.0.1", activity.remote.host);

        header();
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Verbreken");
        assertNull(activity.getHost());
        assertTrue(activity.getPrefs().getBoolean("disconnected", false));
        header();
        assertNotNull(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tv toevoegen"));
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Opnieuw zoeken");
        assertFalse(activity.getPrefs().getBoolean("disconnected", true));
    }

    @Test
    public void servicesAreResolvedOneAtATime() throws Exception {
        launch();
        NsdServiceInfo first = find(CAST, "Keuken");
        NsdServiceInfo second = find(CAST, "Zolder");
        NsdServiceInfo third = find(CAST, "Slaapkamer");
        assertEquals(1, nsd.getResolveListeners(first).size());
        assertNull(nsd.getResolveListeners(second));
        resolve(first);
        assertEquals(1, nsd.getResolveListeners(second).size());
        assertNull(nsd.getResolveListeners(third));
        // A failed resolve also lets the next one go.
        nsd.getResolveListeners(second).get(0).onResolveFailed(second, NsdManager.FAILURE_INTERNAL_ERROR);
        assertEquals(1, nsd.getResolveListeners(third).size());
    }

    @Test
    public void onlyAStaleSavedTvIsReplaced() throws Exception {
        // A tv saved on another network: nothing answers on 127.0.0.2.
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putString("host", "127.0.0.2").commit();
        launch();
        assertTrue(Screen.await(() -> activity.remote.state == ConnectionState.OFFLINE));

        activity.remote.state = ConnectionState.CONNECTED;
        activity.connectTo("127.0.0.1");
        assertEquals("127.0.0.2", activity.getHost());
        activity.remote.state = ConnectionState.OFFLINE;
        for (java.util.Collection<String> seen : List.of(activity.castHosts, activity.dismissedHosts)) {
            seen.add("127.0.0.2");
            activity.connectTo("127.0.0.1");
            assertEquals("127.0.0.2", activity.getHost());
            seen.remove("127.0.0.2");
        }

        activity.connectTo("127.0.0.1");
        assertEquals("127.0.0.1", activity.getHost());
        assertEquals("127.0.0.1", activity.remote.host);
        assertFalse(activity.hostNames.containsKey("127.0.0.2"));
    }
}
