package tv;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import online.zenberix.remote.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchExplore {
    @Test
    public void explore() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sara-remote", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarded", true).putString("host", "127.0.0.1").commit();
        SaraAgent agent = StandIns.agent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Ui.click(root, "Instellen");
        Ui.click(root, "Start inrichten");
        View sp = activity.startPanel.root;
        System.out.println("X status: " + activity.startPanel.clockLabel.getText());
        Ui.await(() -> activity.startPanel.dirty);
        System.out.println("X pinned: " + activity.startPanel.pinned);
        Ui.click(sp, "Aurora");
        System.out.println("X label: " + activity.startPanel.clockLabel.getText());
        System.out.println("X bg: " + Ui.await(() -> agent.background != null) + " " + (agent.background == null ? 0 : agent.background.length));
        Ui.await(() -> Ui.find(sp, "Standaardachtergrond") != null);
        System.out.println("X label: " + activity.startPanel.clockLabel.getText() + " vis " + activity.startPanel.clockLabel.getVisibility());
        System.out.println("X nu: " + (Ui.find(sp, "Nu: Aurora") != null));
        Ui.click(sp, "Standaardachtergrond");
        System.out.println("X bg default: " + Ui.await(() -> agent.background == null));
        Ui.await(() -> Ui.find(sp, "Nu: standaardachtergrond") != null);
        System.out.println("X nu: " + (Ui.find(sp, "Nu: standaardachtergrond") != null));
        Ui.click(sp, "Eigen foto kiezen");
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult() == null ? null : null;
        System.out.println("X started: " + org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity());
        Bitmap b = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        File f = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        Intent data = new Intent().setData(Uri.fromFile(f));
        org.robolectric.Shadows.shadowOf(activity).receiveResult(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
        System.out.println("X label: " + activity.startPanel.clockLabel.getText());
        System.out.println("X photo: " + Ui.await(() -> agent.background != null));
        Ui.await(() -> false);
        System.out.println("X label: " + activity.startPanel.clockLabel.getText());
    }
}
