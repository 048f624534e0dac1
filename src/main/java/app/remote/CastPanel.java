package app.remote;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import online.zenberix.remote.CastService;
import online.zenberix.remote.R;

public final class CastPanel {

  public final UiFactory ui;
  public final LinkedHashMap<String, String> targets;
  public final HashSet<String> foundDevices;
  public final ScreenCaptureStarter castSession;
  public final ActivityActions onCasting;
  public final LinearLayout rootLayout;
  public final SharedPreferences prefs;
  public final LinearLayout card;
  public final FrameLayout iconFrame;
  public final FrameLayout tvFrame;
  public final ArrayList<View> dots;
  public final TextView titleView;
  public final TextView statusView;
  public final TextView actionButton;
  public final TextView pickHeader;
  public final LinearLayout deviceList;
  public final TextView footerText;
  public Object animators;
  public String statusKey;
  public final Handler handler;
  public final CastTicker tickRunnable;

  public CastPanel(
      UiFactory ui,
      LinkedHashMap<String, String> tvs,
      HashSet<String> found,
      ScreenCaptureStarter castSession,
      ActivityActions callbacks) {
    Intrinsics.checkNotNullParameter(ui, "ui");
    Intrinsics.checkNotNullParameter(tvs, "tvs");
    Intrinsics.checkNotNullParameter(found, "found");
    this.ui = ui;
    targets = tvs;
    foundDevices = found;
    this.castSession = castSession;
    this.onCasting = callbacks;
    this.rootLayout = new LinearLayout(this.ui.context);
    this.rootLayout.setOrientation(1);
    this.prefs = this.ui.context.getSharedPreferences("sara-remote", 0);
    this.card = new LinearLayout(this.ui.context);
    this.card.setOrientation(1);
    this.card.setGravity(1);
    this.card.setBackground(this.ui.createRoundedDrawable(-15_394_279, 28, 0));
    this.card.setPadding(this.ui.dp(22), this.ui.dp(26), this.ui.dp(22), this.ui.dp(22));
    this.iconFrame = createFrame(46, 84);
    this.tvFrame = createFrame(124, 76);
    ArrayList<View> dotViews = new ArrayList<>(3);
    for (int i = 0; i < 3; i++) {
      dotViews.add(new View(this.ui.context));
    }
    this.dots = dotViews;
    TextView title = this.ui.createText("", 20.0f, -855_057, 700);
    title.setGravity(17);
    this.titleView = title;
    TextView status = this.ui.createText("", 14.0f, -7_498_094, 400);
    status.setGravity(17);
    status.setLineSpacing(0.0f, 1.15f);
    this.statusView = status;
    this.actionButton =
        this.ui.createButton(
            "Start casten", -2_493_029, -16_052_722, true, new ServiceSupplier(this, 1));
    this.pickHeader = this.ui.createSectionHeader("Kies een tv");
    this.deviceList = new LinearLayout(this.ui.context);
    this.deviceList.setOrientation(1);
    this.footerText = this.ui.createText("", 1.0f, -10_655_901, 400);
    this.animators = c.EmptyItemList.INSTANCE;
    this.statusKey = "";
    this.handler = new Handler(Looper.getMainLooper());
    this.tickRunnable = new CastTicker(this, 0);
    this.rootLayout.addView(this.ui.createTitle("Casten"));
    this.rootLayout.addView(
        this.ui.createText(
            "Laat je telefoonscherm zien op de tv, met geluid.",
            15.0f,
            -7_498_094,
            400),
        UiFactory.createMarginParams(this.ui, 6, 0, 0, 6));
    // Phone frame, pulsing dots and tv frame side by side.
    LinearLayout row = new LinearLayout(this.ui.context);
    row.setGravity(17);
    row.addView(this.iconFrame);
    LinearLayout dotRow = new LinearLayout(this.ui.context);
    int index = 0;
    for (Object obj : this.dots) {
      int next = index + 1;
      if (index < 0) {
        c.ArrayOps.throwIndexOverflow();
        throw null;
      }
      View view = (View) obj;
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.ui.dp(6), this.ui.dp(6));
      if (index > 0) {
        layoutParams.setMarginStart(this.ui.dp(6));
      }
      dotRow.addView(view, layoutParams);
      index = next;
    }
    LinearLayout.LayoutParams dotRowParams = new LinearLayout.LayoutParams(-2, -2);
    dotRowParams.setMarginStart(this.ui.dp(16));
    dotRowParams.setMarginEnd(this.ui.dp(16));
    row.addView(dotRow, dotRowParams);
    row.addView(this.tvFrame);
    this.card.addView(row, new LinearLayout.LayoutParams(-1, this.ui.dp(120)));
    this.card.addView(this.titleView, UiFactory.createMarginParams(this.ui, 10, 0, 0, 6));
    this.card.addView(this.statusView, UiFactory.createMarginParams(this.ui, 6, 0, 0, 6));
    this.card.addView(this.actionButton, UiFactory.createMarginParams(this.ui, 20, 0, 0, 6));
    this.rootLayout.addView(this.card, UiFactory.createMarginParams(this.ui, 22, 0, 0, 6));
    this.rootLayout.addView(this.pickHeader);
    this.rootLayout.addView(this.deviceList);
  }

  /** Elapsed cast time as m:ss, or h:mm:ss from one hour on. */
  public static String elapsedText() {
    long elapsedMillis = System.currentTimeMillis() - CastService.lastTimestamp;
    long millisPerSecond = 1000;
    long seconds = (elapsedMillis / millisPerSecond);
    if (seconds < 0) seconds = 0;
    if (seconds >= 3600) {
      int perMinute = 60;
      String formatted =
        String.format(
          "%d:%02d:%02d",
          Arrays.copyOf(
              new Object[] {
                Long.valueOf(seconds / 3600),
                Long.valueOf((seconds / perMinute) % perMinute),
                Long.valueOf(seconds % perMinute)
              },
              3));
      return formatted;
    }
    int perMinute = 60;
    String formatted = String.format(
      "%d:%02d", Arrays.copyOf(new Object[] {Long.valueOf(seconds / perMinute), Long.valueOf(seconds % perMinute)}, 2));
    return formatted;
  }

  public final void refresh() {
    Pair target = findSelectedTarget();
    String newStatusKey =
        p.StringsJvm.startsWith(CastService.statusText, "Je scherm")
            ? "live"
            : PackageLabels.isPairing()
                ? "connecting"
                : "idle:" + CastService.statusText + target;
    if (Intrinsics.areEqual(newStatusKey, this.statusKey)) {
      return;
    }
    this.statusKey = newStatusKey;
    Iterator it = ((Iterable) this.animators).iterator();
    while (it.hasNext()) {
      ((ValueAnimator) it.next()).cancel();
    }
    this.animators = c.EmptyItemList.INSTANCE;
    String currentStatus = CastService.statusText;
    boolean isLive = p.StringsJvm.startsWith(CastService.statusText, "Je scherm");
    int i = isLive ? -2_493_029 : -10_655_901;
    Pair[] frames = {new Pair(this.iconFrame, 12), new Pair(this.tvFrame, 10)};
    for (Pair pair : (List<Pair>) c.ArrayOps.listOf(frames)) {
      FrameLayout frame = (FrameLayout) pair.getFirst();
      int radius = ((Number) pair.getSecond())
          .intValue();
      GradientDrawable border = new GradientDrawable();
      border.setCornerRadius((float) this.ui.dp(radius));
      border.setStroke(
          (int) (2.5f
              * this.ui.context.getResources().getDisplayMetrics().density), i);
      frame.setBackground(border);
      View inner = frame.getChildAt(0);
      if (isLive) {
        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {1_088_026_011, 1_083_160_816});
        fill.setCornerRadius(this.ui.dp(radius - 4));
        inner.setBackground(fill);
      } else {
        inner.setBackground(this.ui.createRoundedDrawable(-14_867_422, radius - 4, 0));
      }
    }
    for (View view : this.dots) {
      String dotStatus = CastService.statusText;
      view.setBackground(UiFactory.createCircleDrawable(PackageLabels.isPairing() ? -2_493_029 : -14_274_772));
      view.setAlpha(1.0f);
    }
    String pairingStatus = CastService.statusText;
    if (PackageLabels.isPairing()) {
      // Pulse the dots one after another while the tv connects.
      ArrayList<View> views = this.dots;
      ArrayList pulses = new ArrayList<>(c.CollectionOps.sizeOrDefault(views));
      int i2 = 0;
      for (Object obj : views) {
        int i3 = i2 + 1;
        if (i2 < 0) {
          c.ArrayOps.throwIndexOverflow();
          throw null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat((View) obj, View.ALPHA, new float[] {0.25f, 1.0f});
        animator.setDuration(550L);
        animator.setStartDelay(i2 * 150L);
        animator.setRepeatMode(2);
        animator.setRepeatCount(-1);
        animator.start();
        pulses.add(animator);
        i2 = i3;
      }
      this.animators = pulses;
    }
    if (isLive) {
      TextView title = this.titleView;
      String liveStatus = CastService.statusText;
      String hostName = CastService.hostName;
      StringBuilder text = new StringBuilder("Op ");
      if (hostName.length() == 0) {
        hostName = "de tv";
      }
      text.append(hostName);
      title.setText(text.toString());
      this.statusView.setText("Live · ".concat(elapsedText()));
      this.statusView.setTextColor(-2_493_029);
      this.actionButton.setText("Stoppen");
      setButtonEnabled(false);
    } else {
      String otherStatus = CastService.statusText;
      if (PackageLabels.isPairing()) {
        this.titleView.setText("Verbinden…");
        this.statusView.setText("Even geduld, de tv maakt zich klaar.");
        this.statusView.setTextColor(-7_498_094);
        this.actionButton.setText("Stoppen");
        setButtonEnabled(false);
      } else if (target == null) {
        this.titleView.setText("Geen tv gevonden");
        this.statusView.setText("Casten werkt met tv's waarop Sara TV staat.");
        this.statusView.setTextColor(-7_498_094);
        this.actionButton.setText("Start casten");
        setButtonEnabled(true);
        this.actionButton.setAlpha(0.4f);
      } else {
        TextView title = this.titleView;
        StringBuilder text = new StringBuilder("Naar ");
        text.append(target.getSecond());
        title.setText(text.toString());
        TextView status = this.statusView;
        String message = CastService.statusText;
        if (message.length() <= 0 || message.equals("Gestopt.")) {
          message = null;
        }
        if (message == null) {
          message = "Je telefoon blijft stil, het geluid komt uit de tv.";
        }
        status.setText(message);
        this.statusView.setTextColor(-7_498_094);
        this.actionButton.setText("Start casten");
        setButtonEnabled(true);
      }
    }
  }

  public final void rebuildList() {
    this.deviceList.removeAllViews();
    boolean showList = this.targets.size() > 1;
    this.pickHeader.setVisibility(showList ? '\u0000' : '\b');
    this.deviceList.setVisibility(this.pickHeader.getVisibility());
    refresh();
    if (!showList) {
      return;
    }
    Pair target = findSelectedTarget();
    String selectedKey = target != null ? (String) target.getFirst() : null;
    ArrayList rows = new ArrayList(this.targets.size());
    for (Map.Entry<String, String> entry : this.targets.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      FrameLayout checkMark =
          Intrinsics.areEqual(key, selectedKey)
              ? this.ui.createImage(R.drawable.ic_check, -2_493_029, 20)
              : null;
      rows.add(
          UiFactory.createSettingsRow(
              this.ui,
              R.drawable.ic_tv,
              value,
              this.foundDevices.contains(key) ? "Online" : key,
              checkMark != null ? checkMark : new View(this.ui.context),
              new ActionTask(this, key, 0),
              16));
    }
    LinearLayout[] rowArray = (LinearLayout[]) rows.toArray(new LinearLayout[0]);
    LinearLayout deviceCard = this.ui.createCard((LinearLayout[]) Arrays.copyOf(rowArray, rowArray.length));
    this.deviceList.addView(deviceCard);
  }

  public final FrameLayout createFrame(int width, int height) {
    FrameLayout frame = new FrameLayout(this.ui.context);
    frame.setLayoutParams(new LinearLayout.LayoutParams(this.ui.dp(width), this.ui.dp(height)));
    View view = new View(this.ui.context);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
    layoutParams.setMargins(this.ui.dp(5), this.ui.dp(5), this.ui.dp(5), this.ui.dp(5));
    frame.addView(view, layoutParams);
    return frame;
  }

  public final void setButtonEnabled(boolean enabled) {
    TextView button = this.actionButton;
    button.setAlpha(1.0f);
    int color = enabled ? -2_493_029 : -14_274_772;
    button.setBackground(
        this.ui.createRipple(this.ui.createRoundedDrawable(color, 100, 0), 100));
    button.setTextColor(enabled ? -16_052_722 : -855_057);
  }

  public final Pair findSelectedTarget() {
    String savedKey = this.prefs.getString("cast-target", null);
    LinkedHashMap<String, String> targets = this.targets;
    Iterator<Map.Entry<String, String>> it = targets.entrySet().iterator();
    Map.Entry entry = null;
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      Map.Entry<String, String> candidate = it.next();
      if (Intrinsics.areEqual(candidate.getKey(), savedKey)) {
        entry = candidate;
        break;
      }
    }
    if (entry != null) {
      return new Pair(entry.getKey(), entry.getValue());
    }
    // No saved choice: fall back to the first known tv.
    Iterable<Map.Entry<String, String>> entries = targets.entrySet();
    Intrinsics.checkNotNullParameter(entries, "<this>");
    Object first;
    if (entries instanceof List) {
      List<?> list = (List<?>) entries;
      first = list.isEmpty() ? null : list.get(0);
    } else {
      Iterator<Map.Entry<String, String>> entryIterator = entries.iterator();
      first = entryIterator.hasNext() ? entryIterator.next() : null;
    }
    Map.Entry firstEntry = (Map.Entry) first;
    if (firstEntry != null) {
      return new Pair(firstEntry.getKey(), firstEntry.getValue());
    }
    return null;
  }
}
