package app.remote;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import online.zenberix.remote.MainActivity;

/**
 * Builds the app's views in code, in its one dark style. Sizes are in dp (text in sp), colours are
 * ARGB ints. Clicks go through ClickRouter, so each tap gives haptic feedback before its callback.
 */
public final class UiFactory {
    public final MainActivity context;

    public UiFactory(MainActivity context) {
        this.context = context;
    }

    public final int dp(int value) {
        return Math.round(value * this.context.getResources().getDisplayMetrics().density);
    }

    public final Typeface getTypeface(int weight) {
        return Typeface.create(Typeface.DEFAULT, weight, false);
    }

    public final TextView createText(String text, float size, int color, int weight) {
        TextView view = new TextView(this.context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setTypeface(getTypeface(weight));
        return view;
    }

    public final TextView createTitle(String text) {
        return createText(text, 26.0f, -855057, 700);
    }

    // Headers carry their own space above and below, so they are added without layout params.
    public final TextView createSectionHeader(String text) {
        TextView view = createText(text, 14.0f, -7498094, 600);
        view.setPadding(dp(4), dp(26), 0, dp(10));
        return view;
    }

    public final TextView createCaption(String text) {
        TextView view = createText(text, 12.0f, -2493029, 700);
        view.setLetterSpacing(0.08f);
        return view;
    }

    /**
     * A rounded card holding the rows one under the other, with a thin line between rows. The card
     * clips its rows, so their ripples keep the round corners.
     */
    public final LinearLayout createCard(View... rows) {
        LinearLayout card = new LinearLayout(this.context);
        card.setOrientation(1);
        card.setBackground(createRoundedDrawable(-15394279, 22, 0));
        card.setClipToOutline(true);
        for (int i = 0; i < rows.length; i++) {
            if (i > 0) {
                View line = new View(this.context);
                line.setBackgroundColor(-14867422);
                card.addView(line, new LinearLayout.LayoutParams(-1, 1));
            }
            card.addView(rows[i], new LinearLayout.LayoutParams(-1, -2));
        }
        return card;
    }

    /**
     * A pill button. Large buttons are the main action of a card or sheet; small ones sit in bars
     * and rows.
     */
    public final TextView createButton(String text, int background, int color, boolean large, Function0 callback) {
        TextView button = createText(text, large ? 16.0f : 14.5f, color, 650);
        button.setGravity(17);
        button.setBackground(createRipple(createRoundedDrawable(background, 100, 0), 100));
        button.setPadding(dp(20), dp(large ? 15 : 10), dp(20), dp(large ? 15 : 10));
        button.setOnClickListener(new ClickRouter(this.context, callback, 0));
        return button;
    }

    // The drawable in a size by size box, tinted.
    public final FrameLayout createImage(int drawable, int tint, int size) {
        FrameLayout box = new FrameLayout(this.context);
        box.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size)));
        ImageView image = new ImageView(this.context);
        image.setImageResource(drawable);
        image.setImageTintList(ColorStateList.valueOf(tint));
        box.addView(image, new FrameLayout.LayoutParams(-1, -1));
        return box;
    }

    // A stroke colour of 0 draws no border.
    public final GradientDrawable createRoundedDrawable(int fill, int radius, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(radius));
        if (stroke != 0) {
            drawable.setStroke(dp(1), stroke);
        }
        return drawable;
    }

    // A light ripple over content, bounded by a rounded mask of the given radius.
    public final RippleDrawable createRipple(Drawable content, int radius) {
        return new RippleDrawable(ColorStateList.valueOf(0x33F2F3EF), content, createRoundedDrawable(-1, radius, 0));
    }

    // A size by size square with the background, the content centred in it.
    public final FrameLayout createIconFrame(View content, Drawable background, int size) {
        FrameLayout frame = new FrameLayout(this.context);
        frame.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size)));
        frame.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
        if (content.getLayoutParams() != null) {
            params.width = content.getLayoutParams().width;
            params.height = content.getLayoutParams().height;
        }
        frame.addView(content, params);
        return frame;
    }

    // Vibrates briefly on a tap, unless "haptics" (on by default) is switched off in Instellen.
    public final void performHaptic(View view) {
        if (this.context.getSharedPreferences("sara-remote", 0).getBoolean("haptics", true)) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public static GradientDrawable createCircleDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Full-width, wrap-height params with top and bottom margins in dp. Bits of defaults mark the
     * arguments left at their default: 1 top (0), 2 bottom (0), 4 width (match parent).
     */
    public static LinearLayout.LayoutParams createMarginParams(UiFactory ui, int top, int bottom, int width, int defaults) {
        if ((defaults & 1) != 0) {
            top = 0;
        }
        if ((defaults & 2) != 0) {
            bottom = 0;
        }
        if ((defaults & 4) != 0) {
            width = -1;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);
        params.topMargin = ui.dp(top);
        params.bottomMargin = ui.dp(bottom);
        return params;
    }

    /**
     * A size by size button with the icon tinted in its middle; the icon is child 0. Bits of
     * defaults mark the arguments left at their default: 8 tint (light), 16 background (none), 32
     * round (false, a rounded square).
     */
    public static FrameLayout createIconButton(UiFactory ui, int icon, String description, int size, int tint, int background, boolean round, Function0 callback, int defaults) {
        if ((defaults & 8) != 0) {
            tint = -855057;
        }
        if ((defaults & 16) != 0) {
            background = 0;
        }
        if ((defaults & 32) != 0) {
            round = false;
        }
        FrameLayout button = new FrameLayout(ui.context);
        button.setLayoutParams(new LinearLayout.LayoutParams(ui.dp(size), ui.dp(size)));
        button.setContentDescription(description);
        int radius = round ? size / 2 : 14;
        button.setBackground(ui.createRipple(ui.createRoundedDrawable(background, radius, 0), radius));
        ImageView image = new ImageView(ui.context);
        image.setImageResource(icon);
        image.setImageTintList(ColorStateList.valueOf(tint));
        button.addView(image, new FrameLayout.LayoutParams(ui.dp(size / 2), ui.dp(size / 2), Gravity.CENTER));
        button.setOnClickListener(new ClickRouter(ui.context, callback, 0));
        return button;
    }

    /**
     * A settings row: icon, title (tag "title") and an optional subtitle (tag "sub"), then the
     * optional view on the right. Only a row with a callback takes taps. Every argument that
     * defaults marks as left out is passed as null already, so the row does not read defaults.
     */
    public static LinearLayout createSettingsRow(UiFactory ui, int icon, String title, String subtitle, View right, Function0 callback, int defaults) {
        LinearLayout row = new LinearLayout(ui.context);
        row.setGravity(16);
        row.setMinimumHeight(ui.dp(64));
        row.setPadding(ui.dp(16), ui.dp(12), ui.dp(14), ui.dp(12));
        row.addView(ui.createIconFrame(ui.createImage(icon, -2493029, 20), ui.createRoundedDrawable(-14274772, 12, 0), 38));
        LinearLayout texts = new LinearLayout(ui.context);
        texts.setOrientation(1);
        TextView titleView = ui.createText(title, 15.5f, -855057, 550);
        titleView.setTag("title");
        texts.addView(titleView);
        if (subtitle != null) {
            TextView subView = ui.createText(subtitle, 13.0f, -7498094, 400);
            subView.setTag("sub");
            texts.addView(subView, createMarginParams(ui, 2, 0, 0, 6));
        }
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        textParams.setMarginStart(ui.dp(14));
        textParams.setMarginEnd(ui.dp(8));
        row.addView(texts, textParams);
        if (right != null) {
            row.addView(right);
        }
        if (callback != null) {
            row.setBackground(ui.createRipple(null, 0));
            row.setOnClickListener(new ClickRouter(ui.context, callback, 0));
        }
        return row;
    }

    // A switch kept in the app's settings under key; every toggle the app has is on by default.
    public static View createToggle(UiFactory ui, String key) {
        SharedPreferences prefs = ui.context.getSharedPreferences("sara-remote", 0);
        Switch toggle = new Switch(ui.context);
        toggle.setChecked(prefs.getBoolean(key, true));
        int[][] states = {{android.R.attr.state_checked}, {}};
        toggle.setThumbTintList(new ColorStateList(states, new int[]{-855057, -7498094}));
        toggle.setTrackTintList(new ColorStateList(states, new int[]{-2493029, -14274772}));
        toggle.setOnCheckedChangeListener((button, checked) -> {
            prefs.edit().putBoolean(key, checked).apply();
            ui.performHaptic(button);
        });
        return toggle;
    }
}
