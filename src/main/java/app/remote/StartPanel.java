/*
 * Builds the Start settings screen: an ordered list of pinned apps, a strip of generated
 * background presets and a list of apps that can still be added. Pinned package names live in
 * pinned. Every change goes through savePinned, which redraws with render and hands a comma-joined
 * copy to a task on a new thread. render clears and refills the three section containers each
 * time, building rows with createAppRow and createRowButton and preset thumbnails with
 * renderPreset and drawGlow. Names and icons come from TvAppLauncher, with PackageLabels as the
 * fallback for names.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import online.zenberix.remote.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class StartPanel {
    /**
     * Eight fixed presets, each a name and four colours; their order is the order of the tiles.
     */
    public final List presets;
    /**
     * When true, render reads the stored bg-preset name: present means that preset is selected,
     * absent means an own photo.
     */
    public boolean customBackground;
    public final TvAppLauncher apps;
    public boolean dirty;
    public final ActivityActions callback;
    public final SharedPreferences prefs;
    public final UiFactory ui;
    public final Handler handler;
    /**
     * Package names in display order; ActionTask appends and movePinned swaps, each followed by
     * savePinned.
     */
    public ArrayList pinned;
    public final LinearLayout root;
    public final TextView clockLabel;
    public final LinearLayout pinnedList;
    public final LinearLayout suggestionList;
    public final LinearLayout presetList;

    public StartPanel(UiFactory ui, TvAppLauncher apps, ActivityActions callback) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        Intrinsics.checkNotNullParameter(apps, "apps");
        this.ui = ui;
        this.apps = apps;
        this.callback = callback;
        Context context = ui.context;
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(1);
        this.root = rootLayout;
        this.handler = new Handler(Looper.getMainLooper());
        this.clockLabel = ui.createText("", 14.0f, -7498094, 500);
        this.clockLabel.setLineSpacing(0.0f, 1.15f);
        LinearLayout pinnedLayout = new LinearLayout(context);
        pinnedLayout.setOrientation(1);
        this.pinnedList = pinnedLayout;
        LinearLayout suggestionLayout = new LinearLayout(context);
        suggestionLayout.setOrientation(1);
        this.suggestionList = suggestionLayout;
        LinearLayout presetLayout = new LinearLayout(context);
        presetLayout.setOrientation(1);
        this.presetList = presetLayout;
        this.pinned = new ArrayList<>();
        // Opened with mode 0, private to the app; render reads the bg-preset key from it.
        this.prefs = context.getSharedPreferences("sara-remote", 0);
        this.presets = c.ArrayOps.listOf(new PresetOption[]{new PresetOption("Aurora", -16312801, -14699098, -9744424, -7609478), new PresetOption("Zonsondergang", -14808554, -34215, -49793, -19641), new PresetOption("Oceaan", -16576481, -14783489, -16727343, -14140529), new PresetOption("Lavendel", -15462364, -6587393, -25899, -10777345), new PresetOption("Bos", -16313587, -13660325, -15443366, -3938163), new PresetOption("Goud", -15463162, -2054070, -34243, -9749222), new PresetOption("Nacht", -16382453, -12959857, -8770417, -14917745), new PresetOption("Sara", -16052722, -2493029, -13931684, -11559286)});

        // Sections are added once here in fixed order; render later refills only the three inner
        // containers.
        rootLayout.addView(ui.createTitle("Start op je tv"));
        rootLayout.addView(ui.createText("Wat je hier verandert, staat meteen op de tv.", 15.0f, -7498094, 400), UiFactory.createMarginParams(ui, 6, 0, 0, 6));
        rootLayout.addView(this.clockLabel, UiFactory.createMarginParams(ui, 10, 0, 0, 6));
        rootLayout.addView(ui.createSectionHeader("Op Start"));
        rootLayout.addView(pinnedLayout);
        rootLayout.addView(ui.createSectionHeader("Achtergrond"));
        rootLayout.addView(presetLayout);
        rootLayout.addView(ui.createSectionHeader("Toevoegen"));
        rootLayout.addView(suggestionLayout);
    }
    /**
     * Draws a preset as an opaque w by h bitmap: the base colour, then three glows whose centres
     * are fractions of width and height and whose radii are fractions of the width. At 192 by 108
     * the first glow centres at (23.04, 16.2) with radius 144. The third centres at y = 113.4,
     * below the bottom edge, so only its top shows.
     */
    public static Bitmap renderPreset(PresetOption p, int w, int h, boolean smooth) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(p.base);
        Paint paint = new Paint(1);
        drawGlow(paint, w, h, canvas, 0.12f, 0.15f, 0.75f, p.glow1, 224);
        drawGlow(paint, w, h, canvas, 0.92f, 0.25f, 0.65f, p.glow2, 208);
        drawGlow(paint, w, h, canvas, 0.55f, 1.05f, 0.8f, p.glow3, 176);
        if (smooth) {
            // Adds a small fixed-seed noise to every pixel against colour banding.
            int size = w * h;
            int[] pixels = new int[size];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // The fixed seed gives the same noise on every call, so two renders of one preset
            // match.
            Random random = new Random(7L);
            int i = 0;
            while (i < size) {
                // nextInt(7) - 3 gives -3 to 3. The same offset goes to red, green and blue of a
                // pixel, each capped at 255, and alpha is forced to opaque.
                int noise = random.nextInt(7) - 3;
                int pixel = pixels[i];
                pixels[i] = (-16777216) | (b.StdlibFunctions.coerceAtMost(((pixel >> 16) & 255) + noise, 255) << 16) | (b.StdlibFunctions.coerceAtMost(((pixel >> 8) & 255) + noise, 255) << 8) | b.StdlibFunctions.coerceAtMost((pixel & 255) + noise, 255);
                i++;
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return bitmap;
    }
    /**
     * defaults is a bit mask: bit 4 replaces color with the standard one, and bit 8 forces enabled
     * to true whatever was passed. A disabled button is drawn at quarter opacity and ignores
     * clicks, though its action is still attached.
     */
    public static FrameLayout createRowButton(StartPanel panel, int icon, String description, int color, boolean enabled, Function0 action, int defaults) {
        if ((defaults & 4) != 0) {
            color = -855057;
        }
        if ((defaults & 8) != 0) {
            enabled = true;
        }
        FrameLayout button = UiFactory.createIconButton(panel.ui, icon, description, 40, color, -14274772, false, action, 32);
        if (!enabled) {
            button.setAlpha(0.25f);
            button.setClickable(false);
        }
        return button;
    }
    /**
     * One row per package: a 38 dp icon, the label, then each extra view as a 40 dp square.
     * Without a launcher icon, the label's first letter, upper-cased with Locale.ROOT, sits on a
     * rounded tile of the same size.
     */
    public final LinearLayout createAppRow(String packageName, View... extra) {
        View iconView;
        UiFactory uiFactory = this.ui;
        LinearLayout row = new LinearLayout(uiFactory.context);
        row.setGravity(16);
        row.setMinimumHeight(uiFactory.dp(62));
        row.setPadding(uiFactory.dp(14), uiFactory.dp(10), uiFactory.dp(10), uiFactory.dp(10));
        Bitmap loadIcon = this.apps.loadIcon(packageName);
        if (loadIcon != null) {
            ImageView imageView = new ImageView(uiFactory.context);
            imageView.setImageBitmap(loadIcon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOutlineProvider(new RoundedOutlineProvider(this, 0));
            imageView.setClipToOutline(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(uiFactory.dp(38), uiFactory.dp(38)));
            iconView = imageView;
        } else {
            String upperCase = app.text.StringOps.take(1, labelFor(packageName)).toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            TextView initial = uiFactory.createText(upperCase, 17.0f, -855057, 700);
            initial.setGravity(17);
            initial.setBackground(uiFactory.createRoundedDrawable(-14274772, 10, 0));
            initial.setLayoutParams(new LinearLayout.LayoutParams(uiFactory.dp(38), uiFactory.dp(38)));
            iconView = initial;
        }
        row.addView(iconView);
        TextView label = uiFactory.createText(labelFor(packageName), 15.5f, -855057, 550);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(uiFactory.dp(14), 0, uiFactory.dp(8), 0);
        // Width 0 with weight 1 gives the label whatever the icon and buttons leave, so long names
        // end in an ellipsis instead of pushing the buttons off.
        row.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        int i = 0;
        for (View view : extra) {
            int next = i + 1;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(uiFactory.dp(40), uiFactory.dp(40));
            // Only gaps between buttons get a margin, none before the first.
            if (i > 0) {
                buttonParams.setMarginStart(uiFactory.dp(4));
            }
            row.addView(view, buttonParams);
            i = next;
        }
        return row;
    }
    /**
     * Swaps the entry at i with the one offset places away, then saves. A target outside the list
     * is ignored, so the first row cannot move up nor the last down. Example: [a, b, c] with i = 1
     * and offset = -1 becomes [b, a, c].
     */
    public final void movePinned(int i, int offset) {
        int target = i + offset;
        if (target < 0 || target >= this.pinned.size()) {
            return;
        }
        ArrayList list = this.pinned;
        String moved = (String) list.get(target);
        ArrayList list2 = this.pinned;
        list2.set(target, list2.get(i));
        list.set(i, moved);
        savePinned();
    }
    /**
     * Returns the label of the first cached (package, label) pair whose package matches. With no
     * match or a null label, it falls back to PackageLabels.appLabel.
     */
    public final String labelFor(String packageName) {
        Object obj;
        Iterator it = this.apps.loadCachedApps().iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (Intrinsics.areEqual(((kotlin.Pair) obj).getFirst(), packageName)) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        kotlin.Pair pair = (kotlin.Pair) obj;
        if (pair != null) {
            String label = (String) pair.getSecond();
            if (label != null) {
                return label;
            }
        }
        return PackageLabels.appLabel(packageName);
    }
    /**
     * Rebuilds all three sections from pinned, customBackground, the stored preset and the cached
     * app list; clearing first keeps repeated calls from stacking views.
     */
    public final void render() {
        LinearLayout pinnedLayout = this.pinnedList;
        pinnedLayout.removeAllViews();
        LinearLayout suggestionLayout = this.suggestionList;
        suggestionLayout.removeAllViews();
        LinearLayout presetLayout = this.presetList;
        presetLayout.removeAllViews();
        boolean isEmpty = this.pinned.isEmpty();
        UiFactory uiFactory = this.ui;
        if (isEmpty) {
            pinnedLayout.addView(uiFactory.createCard(UiFactory.createSettingsRow(uiFactory, R.drawable.ic_apps, "Nog niets op Start", "Voeg hieronder apps toe", null, null, 56)));
        } else {
            ArrayList pinnedApps = this.pinned;
            ArrayList rows = new ArrayList(c.CollectionOps.sizeOrDefault(pinnedApps));
            int i = 0;
            for (Object obj : pinnedApps) {
                int next = i + 1;
                if (i < 0) {
                    c.ArrayOps.throwIndexOverflow();
                    throw null;
                }
                String packageName = (String) obj;
                // Up reuses the down chevron turned 180 degrees. Up is enabled from the second row
                // on, and down up to the second-to-last, e.g. with three apps row 0 has no up and
                // row 2 no down.
                FrameLayout upButton = createRowButton(this, R.drawable.ic_chev_down, "Omhoog", 0, i > 0, new DeferredAction(this, i, 0), 4);
                upButton.setRotation(180.0f);
                FrameLayout[] buttons = new FrameLayout[3];
                buttons[0] = upButton;
                buttons[1] = createRowButton(this, R.drawable.ic_chev_down, "Omlaag", 0, i < this.pinned.size() - 1, new DeferredAction(this, i, 1), 4);
                // Flag 8 overrides the false argument, so the remove button is always enabled;
                // flag 4 on up and down swaps the 0 passed for the standard colour.
                buttons[2] = createRowButton(this, R.drawable.ic_close, "Van Start halen", -28796, false, new DeferredAction(this, i, 2), 8);
                rows.add(createAppRow(packageName, buttons));
                i = next;
            }
            LinearLayout[] rowArray = (LinearLayout[]) rows.toArray(new LinearLayout[0]);
            pinnedLayout.addView(uiFactory.createCard((LinearLayout[]) Arrays.copyOf(rowArray, rowArray.length)));
        }
        // The status shows the default background unless customBackground is set. In that case it
        // names the stored preset, or an own photo when none is stored.
        String status = "Nu: standaardachtergrond";
        if (this.customBackground) {
            String preset = this.prefs.getString("bg-preset", null);
            if (preset != null) {
                status = "Nu: " + preset;
            } else {
                status = "Nu: eigen foto";
            }
        }
        Collection backgroundRows = c.ArrayOps.arrayListOf(new View[]{UiFactory.createSettingsRow(this.ui, R.drawable.ic_add, "Eigen foto kiezen", status, null, new ResetAction(this, 0), 24)});
        // The row for going back to the default is offered only while a custom background is
        // active.
        if (this.customBackground) {
            backgroundRows.add(UiFactory.createSettingsRow(this.ui, R.drawable.ic_undo, "Standaardachtergrond", null, null, new ResetAction(this, 1), 24));
        }
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(uiFactory.context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        Context context = uiFactory.context;
        LinearLayout presetRow = new LinearLayout(context);
        // A stored preset name counts as selected only while customBackground is true, so a
        // leftover key highlights no tile while the default background is shown.
        String selectedPreset = this.customBackground ? this.prefs.getString("bg-preset", null) : null;
        int index = 0;
        for (Object obj2 : this.presets) {
            int next = index + 1;
            if (index < 0) {
                c.ArrayOps.throwIndexOverflow();
                throw null;
            }
            PresetOption presetOption = (PresetOption) obj2;
            LinearLayout tile = new LinearLayout(context);
            tile.setOrientation(1);
            tile.setGravity(1);
            tile.setClickable(true);
            tile.setOnClickListener(new ClickRouter(this, presetOption, 1));
            ImageView imageView = new ImageView(context);
            // Thumbnails are rendered without noise at 192 by 108 on each render and shown at 112
            // by 63 dp, the same 16:9 shape.
            imageView.setImageBitmap(renderPreset(presetOption, 192, 108, false));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOutlineProvider(new RoundedOutlineProvider(this, 1));
            imageView.setClipToOutline(true);
            String name = presetOption.name;
            // The matching tile gets a 3 dp outline drawn as foreground, and its name below uses a
            // different text colour.
            if (name.equals(selectedPreset)) {
                GradientDrawable selection = uiFactory.createRoundedDrawable(0, 14, -2493029);
                selection.setStroke(uiFactory.dp(3), -2493029);
                imageView.setForeground(selection);
            }
            tile.addView(imageView, new LinearLayout.LayoutParams(uiFactory.dp(112), uiFactory.dp(63)));
            tile.addView(uiFactory.createText(name, 12.0f, name.equals(selectedPreset) ? -855057 : -7498094, 600), UiFactory.createMarginParams(uiFactory, 6, 0, -2, 2));
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(-2, -2);
            if (index > 0) {
                tileParams.setMarginStart(uiFactory.dp(10));
            }
            presetRow.addView(tile, tileParams);
            index = next;
        }
        horizontalScrollView.addView(presetRow);
        presetLayout.addView(horizontalScrollView, UiFactory.createMarginParams(uiFactory, 0, 12, 0, 5));
        View[] backgroundViews = (View[]) backgroundRows.toArray(new View[0]);
        presetLayout.addView(uiFactory.createCard((View[]) Arrays.copyOf(backgroundViews, backgroundViews.length)));
        // Suggestions are the cached apps not yet pinned, in cached order, so no suggestion row
        // offers a package that is already pinned.
        ArrayList cachedApps = this.apps.loadCachedApps();
        ArrayList packageNames = new ArrayList(c.CollectionOps.sizeOrDefault(cachedApps));
        Iterator it = cachedApps.iterator();
        while (it.hasNext()) {
            packageNames.add((String) ((kotlin.Pair) it.next()).getFirst());
        }
        ArrayList unpinned = new ArrayList();
        for (Object obj3 : packageNames) {
            if (!this.pinned.contains((String) obj3)) {
                unpinned.add(obj3);
            }
        }
        // When every cached app is pinned, or none is cached, a single placeholder card stands in
        // for the list.
        if (unpinned.isEmpty()) {
            suggestionLayout.addView(uiFactory.createCard(UiFactory.createSettingsRow(uiFactory, R.drawable.ic_check, "Alle apps staan op Start", null, null, null, 56)));
            return;
        }
        ArrayList suggestionRows = new ArrayList(c.CollectionOps.sizeOrDefault(unpinned));
        Iterator it2 = unpinned.iterator();
        while (it2.hasNext()) {
            String packageName = (String) it2.next();
            // The plus button runs ActionTask kind 2, which appends the package to pinned and
            // calls savePinned.
            suggestionRows.add(createAppRow(packageName, createRowButton(this, R.drawable.ic_plus, "Op Start zetten", -2493029, false, new ActionTask(this, packageName, 2), 8)));
        }
        LinearLayout[] suggestionArray = (LinearLayout[]) suggestionRows.toArray(new LinearLayout[0]);
        suggestionLayout.addView(uiFactory.createCard((LinearLayout[]) Arrays.copyOf(suggestionArray, suggestionArray.length)));
    }
    /**
     * Redraws first so the screen shows the change at once, then joins pinned with commas and
     * hands the string to a task started on its own thread.
     */
    public final void savePinned() {
        render();
        String join = c.Joiner.joinToString(this.pinned, ",", null, null, null, 62);
        BackgroundTask2 saveTask = new BackgroundTask2((Object) this, join, 9);
        new Thread(saveTask, "sara-start-save").start();
    }
    // Radial glow of the given colour that fades out to transparent.
    public static void drawGlow(Paint paint, int width, int height, Canvas canvas, float x, float y, float radius, int color, int alpha) {
        // The start colour keeps color's RGB with alpha in the top byte, e.g. alpha 224 gives
        // 0xE0. The end colour is the same RGB with alpha 0, so the glow fades out without a
        // change of hue.
        int startColor = (alpha << 24) | (color & 16777215);
        float w = width;
        float centerY = height * y;
        // The radius scales with the width only, so each glow stays circular on any aspect ratio.
        float scaledRadius = radius * w;
        int endColor = startColor & 16777215;
        // CLAMP holds everything beyond the radius at the transparent end colour, so filling the
        // whole canvas only tints the area around the centre.
        paint.setShader(new RadialGradient(x * w, centerY, scaledRadius, new int[]{startColor, endColor}, (float[]) null, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0f, 0.0f, w, height, paint);
    }
}
