/*
 * Runs the set-up wizard in a full activity against AdbDaemon. runTo() types a code, taps a
 * button, answers the pairing lookup and, for the right code, the connect lookup, then waits for
 * the result line. The daemon's packages, settings and foreground activity are static, so the
 * tests check them after each run.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;

import online.zenberix.remote.MainActivity;
import tv.AdbDaemon;
import tv.StandIns;

/** The TV set-up over ADB and the way back, against the TV's ADB daemon and the internet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvSetupTest {
    static final String PAIRING = "_adb-tls-pairing._tcp.";
    static final String CONNECT = "_adb-tls-connect._tcp.";

    // Wireless debugging on for each test and for the tests that share the daemon after these.
    @Before
    @After
    public void start() throws Exception {
        StandIns.start();
        AdbDaemon.settings.put("adb_wifi_enabled", "1");
    }

    static View find(View v, String text) {
        // Only visible views match, and a hidden group hides its whole subtree, so text on another
        // wizard step is not found.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first, so the first match in child order wins.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(MainActivity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // Walks up to the nearest clickable ancestor. If no view has the text, find returns null
        // and this loop throws NullPointerException.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs whatever the click posted before returning.
        ShadowLooper.idleMainLooper();
    }

    // Idles the main looper until done, for at most 20 s.
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    static MainActivity app(boolean onboarded) {
        // commit writes synchronously, so the flag is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", onboarded).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Answers the app's search for the service type with the daemon's port on 127.0.0.1.
    static void offer(Context context, String type, int port) throws Exception {
        ShadowNsdManager nsd = shadowOf(context.getSystemService(NsdManager.class));
        // Waits until the app has started discovering this service type.
        assertTrue(await(() -> nsd.getDiscoveryListeners(type) != null && !nsd.getDiscoveryListeners(type).isEmpty()));
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("tv");
        info.setServiceType(type);
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(info);
        // Host and port are set after the found callback, as if the resolve supplied them.
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port);
        nsd.getResolveListeners(info).get(0).onServiceResolved(info);
    }

    static String runTo(MainActivity a, String button, String code) throws Exception {
        SetupController s = a.setupPanel;
        s.codeField.setText(code);
        click(a, button);
        offer(a, PAIRING, AdbDaemon.pairingPort);
        // A wrong code stops the run after pairing, so no connect lookup is made.
        if (code.equals(AdbDaemon.pairingCode)) {
            offer(a, CONNECT, AdbDaemon.connectPort);
        }
        // Success and failure messages both appear in errorText, so this waits for either one.
        assertTrue(await(() -> s.errorText.getVisibility() == View.VISIBLE));
        return s.errorText.getText().toString();
    }

    @Test
    public void installsSaraTvFromTheFirstStep() throws Exception {
        MainActivity a = app(false);
        assertEquals("Klaar! Sara is nu het startscherm. Druk op Home op je afstandsbediening om het te zien.",
                runTo(a, "Sara installeren", AdbDaemon.pairingCode));
        // The daemon must now hold the installed package at version code 2, running in the
        // foreground, with the secure-settings permission granted. It must also hold the second
        // package that the install adds.
        assertEquals(2L, AdbDaemon.packages.get("online.zenberix.tv").versionCode);
        assertEquals("online.zenberix.tv/.MainActivity", AdbDaemon.foreground);
        assertTrue(AdbDaemon.packages.get("online.zenberix.tv").granted.contains("android.permission.WRITE_SECURE_SETTINGS"));
        assertTrue(AdbDaemon.packages.containsKey("io.gh.exampledev.tizentube.cobalt"));
        // The wizard goes on to step 2 after a successful install.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(find(a.getWindow().getDecorView(), "Afstandsbediening koppelen") != null);
    }

    @Test
    public void bringsGoogleTvBackFromInstellen() throws Exception {
        // Turns off each launcher that the daemon holds, as the install would have.
        for (String p : TvSetupHelper.LAUNCHER_PACKAGES) {
            if (AdbDaemon.packages.containsKey(p)) {
                AdbDaemon.packages.get(p).enabled = false;
            }
        }
        // As the install left it: Sara TV is the chosen home screen.
        AdbDaemon.packages.putIfAbsent("online.zenberix.tv", new AdbDaemon.Pkg("online.zenberix.tv", 1L, "1.0", null, null));
        AdbDaemon.preferredHome = "online.zenberix.tv/.MainActivity";
        MainActivity a = app(true);
        click(a, "Instellen");
        click(a, "Terug naar Google TV");
        a.setupPanel.offToggle.performClick();
        // The restore must re-enable both launchers, bring the home activity to the front, and
        // switch wireless debugging off.
        assertEquals("Google TV is weer het startscherm.", runTo(a, "Google TV terugzetten", AdbDaemon.pairingCode));
        assertTrue(AdbDaemon.packages.get("com.google.android.apps.tv.launcherx").enabled);
        assertTrue(AdbDaemon.packages.get("com.google.android.tvlauncher").enabled);
        assertEquals("com.google.android.apps.tv.launcherx/.home.HomeActivity", AdbDaemon.foreground);
        assertEquals("0", AdbDaemon.settings.get("adb_wifi_enabled"));
    }

    @Test
    public void wrongCodeFailsItsRowAndStopsTheRun() throws Exception {
        MainActivity a = app(false);
        SetupController s = a.setupPanel;
        s.codeField.setText("12345");
        s.goButton.performClick();
        // A five-digit code is refused before any progress rows are made.
        assertEquals("De koppelingscode heeft zes cijfers.", s.errorText.getText().toString());
        assertEquals(0, s.progressBox.getChildCount());

        // Picks a code that is sure to differ from the daemon's.
        String wrong = AdbDaemon.pairingCode.equals("000000") ? "111111" : "000000";
        s.codeField.setText(wrong);
        s.goButton.performClick();
        assertEquals("De code klopt niet. Kies op de tv opnieuw “Apparaat koppelen met koppelingscode” en typ de nieuwe code.",
                runTo(a, "Sara installeren", wrong));
        // The second tap added no rows; the first row failed, the others never ran.
        assertEquals(6, s.progressBox.getChildCount());
        TextView first = (TextView) ((LinearLayout) s.progressBox.getChildAt(0)).getChildAt(1);
        TextView second = (TextView) ((LinearLayout) s.progressBox.getChildAt(1)).getChildAt(1);
        assertEquals("Koppelen met de tv", first.getText().toString());
        // The failed row shares the error text's color, while the second row, which never ran,
        // keeps another color. The button is back at full opacity for a retry.
        assertEquals(-874592, first.getCurrentTextColor());
        assertEquals(-7498094, second.getCurrentTextColor());
        assertEquals(-874592, s.errorText.getCurrentTextColor());
        assertEquals(1.0f, s.goButton.getAlpha(), 0f);
    }

    @Test
    public void comparesVersionsPartByPart() {
        assertTrue(TvSetupHelper.compareVersions("1.10", "1.9") > 0);
        assertTrue(TvSetupHelper.compareVersions("1.0.0", "1.0.1") < 0);
        // Missing parts count as zero, so "1.0" equals "1". Parts compare as numbers, so 10 is
        // greater than 9.
        assertEquals(0, TvSetupHelper.compareVersions("1.0", "1"));
        assertEquals(0, TvSetupHelper.compareVersions("2.1", "2.1"));
    }
}
