/*
 * Edits the start panel's pin list both directly and through DeferredAction, and checks each
 * resulting order. No tv is saved, so the save after a change fails and the panel shows that.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import online.zenberix.remote.MainActivity;
import tv.StandIns;
import tv.Ui;

/** The start editor's pin order: moves stay inside the list; a save the TV does not take is shown. */
@RunWith(RobolectricTestRunner.class)
public class StartPanelTest {
    @Test
    public void pinsMoveWithinTheList() throws Exception {
        StandIns.start();
        // no saved tv: every save fails
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarded", true).commit();
        StartPanel panel = Robolectric.buildActivity(MainActivity.class).setup().get().startPanel;
        panel.pinned = new ArrayList<>(List.of("a", "b", "c"));
        panel.render();
        // The first row's up button does not respond.
        assertFalse(Ui.find(panel.pinnedList, "Omhoog").isClickable());
        panel.movePinned(0, -1);
        panel.movePinned(2, 1);
        // Moving the first pin up or the last one down changes nothing, and no error line appears.
        assertEquals(List.of("a", "b", "c"), panel.pinned);
        assertEquals("", panel.clockLabel.getText().toString());

        // As the assertions show, (0, 1) moves the first pin down, (2, 0) moves the third pin up,
        // and (0, 2) removes the first pin.
        new DeferredAction(panel, 0, 1).invoke();
        assertEquals(List.of("b", "a", "c"), panel.pinned);
        new DeferredAction(panel, 2, 0).invoke();
        assertEquals(List.of("b", "c", "a"), panel.pinned);
        new DeferredAction(panel, 0, 2).invoke();
        assertEquals(List.of("c", "a"), panel.pinned);
        assertTrue(Ui.await(() -> "Opslaan op de tv lukte niet.".contentEquals(panel.clockLabel.getText())));
    }
}
