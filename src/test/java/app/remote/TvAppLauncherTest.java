/*
 * Tests the Apps tab's cached list, its recent list and its fallback to ADB. Each test starts the
 * StandIns and a fresh activity with no saved tv, so the agent cannot be reached.
 * refreshWithAdbService answers the ADB connect lookup with AdbDaemon's port so that the fallback
 * can run.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;
import online.zenberix.remote.MainActivity;
import tv.AdbDaemon;
import tv.StandIns;
import tv.Ui;

/** The Apps tab's rules: the cache, the recents, and the ADB fallback when the agent fails. */
@RunWith(RobolectricTestRunner.class)
public class TvAppLauncherTest {
    private MainActivity activity;
    private TvAppLauncher apps;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // no saved tv: the agent cannot be reached
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarded", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        apps = activity.appsPanel;
    }

    @Test
    public void cacheKeepsOnlyLinesWithABar() {
        apps.prefs.edit().putString("tv-apps", "a.b|A\nno bar\n\nc.d|C|D\r\ne|").commit();
        // Lines split at the first bar, so "c.d|C|D" keeps "C|D" as its label. The carriage return
        // is dropped, "e|" gives an empty label, and lines without a bar are skipped, blank ones
        // included.
        assertEquals(List.of(new Pair("a.b", "A"), new Pair("c.d", "C|D"), new Pair("e", "")), apps.loadCachedApps());
    }

    @Test
    public void recentsHoldSixNewestFirst() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // After seven opens the list holds p7 down to p2, since only six are kept and p1 is
            // the oldest.
            apps.openApp("p" + i, "P" + i);
        }
        // Reopening p3 moves it to the front instead of adding a second entry.
        apps.openApp("p3", "P3");
        assertEquals("p3,p7,p6,p5,p4,p2", apps.prefs.getString("tv-apps-recent", null));
        assertEquals(List.of("p3", "p7", "p6", "p5", "p4", "p2"), apps.loadRecentApps());
        assertTrue(Ui.await(() -> "Openen lukte niet: is de tv verbonden?".contentEquals(apps.statusText.getText())));
    }

    @Test
    public void fallbackListsTheAppsOverAdb() throws Exception {
        // not paired: both ways fail
        refreshWithAdbService();
        assertTrue(apps.statusText.getText().toString().startsWith("Kan de apps niet ophalen."));
        apps.prefs.edit().putString("tv-apps", "x.y|Kept").commit();
        refreshWithAdbService();
        // With a cached list the failure message differs, and the cache is not overwritten.
        assertTrue(apps.statusText.getText().toString().startsWith("Bijwerken lukte niet"));
        assertEquals("x.y|Kept", apps.prefs.getString("tv-apps", null));

        // Pairing with AdbDaemon lets the next refresh list its packages.
        apps.getLoaderState().adbManager().pair("127.0.0.1", AdbDaemon.pairingPort, AdbDaemon.pairingCode);
        refreshWithAdbService();
        String saved = apps.prefs.getString("tv-apps", null);
        assertTrue(saved, saved.startsWith("com.android.tv.settings|Instellingen\ncom.netflix.ninja|Netflix\n"));
        assertTrue(Ui.find(apps.appListContainer, "Netflix") != null);
    }

    // "Vernieuwen", answering the ADB connect-service lookup with the TV stand-in.
    private void refreshWithAdbService() throws Exception {
        NsdManager nsd = activity.getSystemService(NsdManager.class);
        String type = "_adb-tls-connect._tcp.";
        // Listeners from earlier refreshes stay registered, so this refresh's listener is the
        // first one past this count.
        int known = listeners(nsd, type).size();
        apps.refresh();
        assertTrue(Ui.await(() -> listeners(nsd, type).size() > known));
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("tv");
        info.setServiceType(type);
        listeners(nsd, type).get(known).onServiceFound(info);
        // Host and port are set only after the found callback, as a resolve would supply them.
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(AdbDaemon.connectPort);
        List<NsdManager.ResolveListener> resolving = shadowOf(nsd).getResolveListeners(info);
        // The newest resolve listener belongs to this refresh.
        resolving.get(resolving.size() - 1).onServiceResolved(info);
        assertTrue(Ui.await(() -> !apps.refreshing));
    }

    private static List<NsdManager.DiscoveryListener> listeners(NsdManager nsd, String type) {
        List<NsdManager.DiscoveryListener> found = shadowOf(nsd).getDiscoveryListeners(type);
        return found == null ? List.of() : found;
    }
}
