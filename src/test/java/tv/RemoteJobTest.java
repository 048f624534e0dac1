/*
 * Runs the remote-control side of MainActivity against the tv side started by StandIns.start():
 * pairing by code, sending keys, and presence while connected. setUp clears the tv's paired
 * phones, so every test begins at NEEDS_PAIRING with the pair button shown. submit() types a code
 * and waits until the pair error shows the expected message, or stays hidden for null. One test
 * pairs and checks the exact key sequence the tv receives, plus presence ending on stop; the other
 * checks the code rules and a restart.
 */
package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.remote.ConnectionState;
import app.remote.RemotePanel;
import online.zenberix.remote.MainActivity;

/** Issue 7: pair with the code the TV shows, control the TV, presence while connected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RemoteJobTest {
    /**
     * Kept as a controller rather than only the activity, so tests can drive pause, stop, start
     * and resume.
     */
    private ActivityController<MainActivity> app;
    private MainActivity a;
    private RemotePanel p;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The TV forgets every phone: this certificate is unpaired.
        TvStandIn.remoteService.paired.clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", true).putString("host", "127.0.0.1").commit();
        // device_name in the global settings is the name the tv side then lists as present.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Job phone");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        a = app.get();
        p = a.remotePanel;
        assertTrue(Ui.await(() -> a.remote.state == ConnectionState.NEEDS_PAIRING && p.pairButton.isShown()));
        assertEquals("Koppelen nodig", p.textField.getText().toString());
    }

    private void submit(String code, String status) throws Exception {
        p.codeField.setText(code);
        Ui.click(p.codeBox, "Koppelen");
        // A null status means the error must stay hidden; otherwise it must be shown with exactly
        // this text.
        assertTrue(Ui.await(() -> p.pairError.isShown() == (status != null)
                && (status == null || status.contentEquals(p.pairError.getText()))));
    }

    @Test
    public void pairThenControlTheTv() throws Exception {
        View root = a.getWindow().getDecorView();
        Ui.click(root, "Code tonen op tv");
        assertTrue(Ui.await(p.codeBox::isShown));
        submit(TvStandIn.remoteService.shownCode, null);
        assertTrue(Ui.await(() -> a.remote.state == ConnectionState.CONNECTED && p.contentView.isShown()));
        assertEquals(View.GONE, p.codeBox.getVisibility());

        List<String> keys = TvStandIn.remoteService.keys;
        keys.clear();
        // Seven buttons give the first seven SHORT keys below in the same order; mute and
        // play/pause also leave the panel's muted and playing flags set.
        for (String button : new String[]{"Home", "Terug", "+", "−", "Geluid uit", "Afspelen/pauzeren", "Tv aan/uit"}) {
            Ui.click(root, button);
        }
        assertTrue(p.muted && p.playing);
        // D-pad: right held for one repeat, then OK held into a long press.
        View pad = ((ViewGroup) p.contentView).getChildAt(2);
        float x = pad.getWidth() / 2f;
        float y = pad.getHeight() / 2f;
        // x * 1.5 is three quarters across, right of centre; held for 450 ms it gives two
        // DPAD_RIGHT SHORT keys, the press and one repeat.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * 1.5f, y, 0));
        ShadowLooper.idleMainLooper(450, java.util.concurrent.TimeUnit.MILLISECONDS);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * 1.5f, y, 0));
        // At the centre a one-second hold becomes a long press: START_LONG while held, END_LONG on
        // release.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // onKeyDown returns true, so the hardware volume-down key is consumed, and it is forwarded
        // as VOLUME_DOWN SHORT.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        List<String> sent = List.of("HOME SHORT", "BACK SHORT", "VOLUME_UP SHORT", "VOLUME_DOWN SHORT",
                "VOLUME_MUTE SHORT", "MEDIA_PLAY_PAUSE SHORT", "POWER SHORT", "DPAD_RIGHT SHORT", "DPAD_RIGHT SHORT",
                "DPAD_CENTER START_LONG", "DPAD_CENTER END_LONG", "VOLUME_DOWN SHORT");
        // Waits for the count first, then compares the whole list, so both the order and any extra
        // key fail the test.
        assertTrue(Ui.await(() -> keys.size() >= sent.size()));
        assertEquals(sent, keys);

        // Presence with the Sara TV agent while connected; onStop ends it.
        List<String> present = StandIns.agent().present;
        assertTrue(Ui.await(() -> present.contains("Job phone")));
        // Stopping the activity must take the phone off the presence list.
        app.pause().stop();
        assertTrue(Ui.await(() -> !present.contains("Job phone")));
    }

    @Test
    public void typedCodeIsChecked() throws Exception {
        Ui.click(a.getWindow().getDecorView(), "Code tonen op tv");
        assertTrue(Ui.await(p.codeBox::isShown));
        String code = TvStandIn.remoteService.shownCode;
        // Five characters break the length rule and G breaks the hex rule; both get the same
        // message.
        submit("12345", "De code bestaat uit 6 tekens (0-9, A-F).");
        submit("12G456", "De code bestaat uit 6 tekens (0-9, A-F).");
        // Another first byte than the secret's: caught before anything is sent.
        String wrong = String.format("%02X", Integer.parseInt(code.substring(0, 2), 16) ^ 1) + code.substring(2);
        submit(wrong, "Die code klopt niet. Kijk nog eens goed op de tv.");
        assertTrue(p.codeBox.isShown() && a.remote.state == ConnectionState.NEEDS_PAIRING);
        // Away and back: the pairing connection is gone, the box still open.
        app.pause().stop().start().resume();
        submit(code, "Start het koppelen opnieuw.");
    }
}
