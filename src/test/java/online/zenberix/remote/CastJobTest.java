/*
 * Drives one full screen-cast session through MainActivity's cast tab and CastService. A tv's cast
 * service is announced and resolved by hand through the shadow NsdManager. The start button then
 * walks through the microphone request and the screen-capture consent, and the service that
 * consent starts runs under a Robolectric service controller. The test waits for the tv side to
 * receive the hello line, stops the session from the notification action, and checks that a second
 * start skips the microphone request.
 */
package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.view.View;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Pair;
import phone.ProjectionToken;
import tv.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CastJobTest {
    /**
     * Polls at most 200 times, 50 ms apart (about 10 seconds), draining the main looper each round
     * so callbacks posted by background work run; the final assert fails if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @BeforeClass
    public static void standIns() throws Exception {
        // @BeforeClass runs once for the whole class rather than before each test.
        StandIns.start();
    }

    @Test
    public void castToTheTvFound() throws Exception {
        var app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sara-remote", 0).edit().putBoolean("onboarded", true).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // statusText is static, so it is blanked here to keep text from an earlier run out of the
        // later "Gestopt." check.
        CastService.statusText = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) ((Pair) activity.tabButtons.get(2)).getFirst()).performClick();

        // The tv's cast receiver is found and resolved on this network.
        NsdManager nsd = activity.getSystemService(NsdManager.class);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("Woonkamer");
        info.setServiceType("_saracast._tcp.");
        // The first discovery listener registered for the cast type receives the announcement; the
        // host is only set afterwards, before the resolve answer.
        shadowOf(nsd).getDiscoveryListeners("_saracast._tcp.").get(0).onServiceFound(info);
        // Idling lets the activity react to the found service and start its resolve, so a resolve
        // listener exists for the answer below.
        ShadowLooper.idleMainLooper();
        info.setHost(InetAddress.getByName("127.0.0.1"));
        shadowOf(nsd).getResolveListeners(info).get(0).onServiceResolved(info);
        ShadowLooper.idleMainLooper();
        assertEquals("Naar Woonkamer", activity.castPanel.titleView.getText().toString());

        // Start: the microphone is asked once (declined here), then the screen-capture consent.
        activity.castPanel.actionButton.performClick();
        var shadow = shadowOf(activity);
        String[] mic = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.RECORD_AUDIO", mic[0]);
        // Robolectric records the permission request as an activity started for result; its
        // request code 3 is the one handed back to onRequestPermissionsResult next.
        assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so the microphone is declined.
        activity.onRequestPermissionsResult(3, mic, new int[]{-1});
        var consent = shadow.getNextStartedActivityForResult();
        ProjectionToken token = new ProjectionToken();
        // -1 is Activity.RESULT_OK; the extras from ProjectionToken.grant carry the token whose
        // started and stopped flags are checked later.
        shadow.receiveResult(consent.intent, -1, new Intent().putExtras(ProjectionToken.grant(token)));
        assertTrue(shadow.isTaskMovedToBack());

        // The consent started CastService; building it from that same intent and calling
        // startCommand with start id 1 runs it as the system would.
        var controller = Robolectric.buildService(CastService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        CastService service = controller.get();
        assertTrue(service.running && token.started);
        assertEquals("Verbinden met Woonkamer…",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());

        // The tv gets the hello and the video size; Robolectric's encoder gives no frames after that.
        waitFor(() -> StandIns.castReceived().startsWith("hello=" + Build.MODEL + " size=")
                && activity.castPanel.titleView.getText().toString().equals("Op Woonkamer"));

        // Stop from the notification's action.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).actions[0].actionIntent.send();
        // Sending the first action of notification 1 started the service again; that intent goes
        // to the same controller as start id 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> activity.castPanel.titleView.getText().toString().equals("Naar Woonkamer"));
        assertEquals("Gestopt.", CastService.statusText);
        assertTrue(!service.running && token.stopped);

        // The next start goes straight to the consent.
        activity.castPanel.actionButton.performClick();
        // Request code 1 is the consent request, unlike the 3 of the microphone request at the
        // first start.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
    }
}
