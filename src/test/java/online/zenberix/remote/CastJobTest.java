package online.zenberix.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NsdManager nsd = a.getSystemService(NsdManager.class);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("Woonkamer");
        info.setServiceType("_saracast._tcp.");
        shadowOf(nsd).getDiscoveryListeners("_saracast._tcp.").get(0).onServiceFound(info);
        ShadowLooper.idleMainLooper();
        info.setHost(InetAddress.getByName("127.0.0.1"));
        shadowOf(nsd).getResolveListeners(info).get(0).onServiceResolved(info);
        ShadowLooper.idleMainLooper();
        System.out.println("title " + a.castPanel.titleView.getText());
        a.castPanel.actionButton.performClick();
        System.out.println("perm " + shadowOf(a).getLastRequestedPermission());
        //shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        a.onRequestPermissionsResult(3, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        Intent consent = shadowOf(a).getNextStartedActivityForResult().intent;
        ProjectionToken token = new ProjectionToken();
        shadowOf(a).receiveResult(consent, -1, new Intent().putExtras(ProjectionToken.grant(token)));
        Intent start = shadowOf(app).getNextStartedService();
        System.out.println("start " + start);
        ServiceController<CastService> sc = Robolectric.buildService(CastService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            System.out.println("status " + CastService.statusText + " running " + sc.get().running);
            Thread.sleep(100);
        }
    }
}
