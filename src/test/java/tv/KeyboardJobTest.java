package tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.remote.ConnectionState;
import app.remote.RemotePanel;
import online.zenberix.remote.MainActivity;

/** Issue 8: the remote's keyboard types on the TV; the TV opens and closes it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardJobTest {
    private RemoteService tv;
    private List<String> keys;
    private MainActivity a;
    private RemotePanel p;
    private View root;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        tv = TvStandIn.remoteService;
        keys = tv.keys;
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", 0).edit()
                .putBoolean("onboarded", true).putString("host", "127.0.0.1").commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        p = a.remotePanel;
        root = a.getWindow().getDecorView();
        assertTrue(Ui.await(() -> a.remote.state == ConnectionState.CONNECTED
                || a.remote.state == ConnectionState.NEEDS_PAIRING && p.pairButton.isShown()));
        if (a.remote.state != ConnectionState.CONNECTED) {
            // The TV does not know this phone's certificate yet: pair with the code it shows.
            Ui.click(root, "Code tonen op tv");
            assertTrue(Ui.await(p.codeBox::isShown));
            p.codeField.setText(tv.shownCode);
            Ui.click(p.codeBox, "Koppelen");
        }
        assertTrue(Ui.await(() -> a.remote.state == ConnectionState.CONNECTED && p.contentView.isShown()));
        keys.clear();
    }

    /** Types in the keyboard's field and lets the 150 ms send task run. */
    private void type(String text) {
        p.typeField.setText(text);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    private void assertKeys(String... sent) throws Exception {
        assertTrue(Ui.await(() -> keys.size() >= sent.length));
        assertEquals(List.of(sent), keys);
        keys.clear();
    }

    @Test
    public void tvAsksForTextThenTypingGoesAsKeys() throws Exception {
        Ui.click(root, "Casten");
        tv.text = "Sara";
        tv.askForText("", true);
        assertTrue(Ui.await(p.keyboardPanel::isShown));
        assertEquals(0, a.tab);
        assertEquals("Sara", p.typeField.getText().toString());
        assertEquals("Typ hier, het verschijnt meteen op de tv", p.typeField.getHint().toString());
        tv.hideKeyboard();
        assertTrue(Ui.await(() -> !p.keyboardPanel.isShown()));

        // Opened by hand the keyboard starts empty and sends key codes.
        Ui.click(root, "Toetsenbord");
        assertEquals("", p.typeField.getText().toString());
        type("Hé 1");
        assertKeys("H SHORT", "E SHORT", "SPACE SHORT", "1 SHORT");
        for (int i = 0; i < 4; i++) {
            Ui.click(p.keyboardPanel, "Wis");
        }
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals("", p.typeField.getText().toString());
        Ui.click(p.keyboardPanel, "Wis");
        assertKeys("DEL SHORT", "DEL SHORT", "DEL SHORT", "DEL SHORT", "DEL SHORT");
    }

    @Test
    public void changesGoAsDeletesAndMappedKeys() throws Exception {
        Ui.click(root, "Toetsenbord");
        type("abc");
        assertKeys("A SHORT", "B SHORT", "C SHORT");
        // The common prefix stays; the changed tail is deleted and typed again.
        type("abx");
        assertKeys("DEL SHORT", "X SHORT");
        // Capitals and accents go as the plain letter; characters without a key are left out.
        type("abxÀé 0-'z€!");
        assertKeys("A SHORT", "E SHORT", "SPACE SHORT", "0 SHORT", "MINUS SHORT", "APOSTROPHE SHORT", "Z SHORT");
    }

    @Test
    public void tvTextFieldTakesTextAsImeEdit() throws Exception {
        tv.text = "Sara";
        // With auto-keyboard off the TV's request leaves the keyboard closed.
        a.getSharedPreferences("sara-remote", 0).edit().putBoolean("auto-keyboard", false).commit();
        tv.askForText("Zoeken", true);
        assertTrue(Ui.await(() -> p.keyboardRequested));
        assertFalse(p.keyboardPanel.isShown());
        a.getSharedPreferences("sara-remote", 0).edit().putBoolean("auto-keyboard", true).commit();
        tv.askForText("Zoeken", false);
        assertTrue(Ui.await(p.keyboardPanel::isShown));
        assertEquals("Sara", p.typeField.getText().toString());
        assertEquals("Zoeken", p.typeField.getHint().toString());
        // The added text goes as one text edit, no key codes; removed characters still as DEL.
        type("Sara tv");
        assertTrue(Ui.await(() -> " tv".equals(tv.text)));
        type("Sa");
        assertKeys("DEL SHORT", "DEL SHORT", "DEL SHORT", "DEL SHORT", "DEL SHORT");
    }
}
