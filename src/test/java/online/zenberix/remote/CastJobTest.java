package online.zenberix.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import b.Pair;
import phone.ProjectionToken;

@RunWith(RobolectricTestRunner.class)
public class CastJobTest {
    @Before
    public void standIns() throws Exception {
        tv.StandIns.start();
    }

    @Test
    public void castFromStart() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sara-remote", 0).edit().putBoolean("onboarded", true).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) ((Pair) a.tabButtons.get(2)).first).performClick();
        NsdManager nsd = a.getSystemService(NsdManager.class);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("Woonkamer");
        info.setServiceType("_saracast._tcp.");
        shadowOf(nsd).getDiscoveryListeners("_saracast._tcp.").get(0).onServiceFound(info);
        ShadowLooper.idleMainLooper();
        info.setHost(InetAddress.getByName("127.0.0.1"));
        shadowOf(nsd).getResolveListeners(info).get(0).onServiceResolved(info);
        ShadowLooper.idleMainLooper();
        System.out.println("title " + a.castPanel.titleView.getText() + " tab " + a.castPanel.rootLayout.getVisibility());
        a.castPanel.actionButton.performClick();
        System.out.println("perm " + java.util.Arrays.toString(shadowOf(a).getLastRequestedPermission().requestedPermissions) + " " + a.getPrefs().getBoolean("audio-asked", false));
        System.out.println("started " + shadowOf(a).peekNextStartedActivityForResult());
        a.onRequestPermissionsResult(3, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("consent " + consent.intent + " " + consent.requestCode);
        ProjectionToken token = new ProjectionToken();
        shadowOf(a).receiveResult(consent.intent, -1, new Intent().putExtras(ProjectionToken.grant(token)));
        Intent start = shadowOf(app).getNextStartedService();
        System.out.println("start " + start + " back " + shadowOf(a).isTaskMovedToBack());
        ServiceController<CastService> sc = Robolectric.buildService(CastService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            System.out.println("status " + CastService.statusText + " running " + sc.get().running + " | " + tv.StandIns.castReceived() + " | " + a.castPanel.titleView.getText() + " / " + a.castPanel.statusView.getText());
            Thread.sleep(100);
        }
        a.castPanel.actionButton.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        System.out.println("stop " + stop);
        sc.withIntent(stop).startCommand(0, 2);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            System.out.println("status " + CastService.statusText + " running " + sc.get().running + " | " + tv.StandIns.castReceived() + " | " + a.castPanel.titleView.getText() + " / " + a.castPanel.statusView.getText() + " token " + token.stopped);
            Thread.sleep(100);
        }
    }
}
