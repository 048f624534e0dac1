/*
 * Builds the settings screen as one vertical LinearLayout of section headers and cards. It keeps
 * the TV row and the updates row in fields so refresh() can rewrite their texts later. The TV
 * row's title and subtitle come from the two supplier objects passed in, invoked once while
 * building and again on every refresh(). Clickable rows hand an UpdateActions of kind 0 to 5 back
 * to this screen. The three control rows instead carry toggles keyed by volume-keys, auto-keyboard
 * and haptics.
 */
package app.remote;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.Failure;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.R;

public final class MainScreen {
    public final UiFactory refreshStatus;
    public final ScreenCaptureStarter title;
    public final ActivityActions subtitle;
    public final ScreenCaptureStarter statusSource;
    public final ActivityActions onAdd;
    public final ActivityActions onUndo;
    public final ActivityActions onApps;
    public final LinearLayout root;
    public final String version;
    public final LinearLayout tvRow;
    public final LinearLayout updateRow;

    public MainScreen(UiFactory ui, ScreenCaptureStarter title, ActivityActions subtitle, ScreenCaptureStarter statusSource, ActivityActions onAdd, ActivityActions onUndo, ActivityActions onApps) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        this.refreshStatus = ui;
        this.title = title;
        this.subtitle = subtitle;
        this.statusSource = statusSource;
        this.onAdd = onAdd;
        this.onUndo = onUndo;
        this.onApps = onApps;

        Context context = ui.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        this.root = linearLayout;

        // Falls back to an empty version when the package info can't be read.
        Object versionName;
        // versionName is typed Object so it can hold either the String read from the package
        // manager or a Failure wrapping whatever was thrown.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable th) {
            versionName = new Failure(th);
        }
        // Both a Failure and a null versionName end up as an empty string, so version is never
        // null. With an unreadable package the updates row reads just "Versie ".
        String str = (String) (versionName instanceof Failure ? null : versionName);
        this.version = str == null ? "" : str;

        linearLayout.addView(ui.createTitle("Instellen"));
        linearLayout.addView(ui.createSectionHeader("Tv's"));
        
        // The title and subtitle suppliers are invoked here for the first texts, and refresh()
        // re-invokes them to update this same row.
        this.tvRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_tv,
            (String) title.invoke(),
            (String) subtitle.invoke(),
            null,
            new UpdateActions(this, 0),
            24);
            
        // Clickable rows pass a null trailing view and 24 as the last argument. The toggle rows
        // below pass a toggle view, no handler and 48.
        LinearLayout addRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_add,
            "Sara op een tv zetten",
            "Installeer de app op een tv",
            null,
            new UpdateActions(this, 1),
            24);
            
        LinearLayout undoRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_undo,
            "Terug naar Google TV",
            "Herstel de Google TV-interface",
            null,
            new UpdateActions(this, 2),
            24);
            
        linearLayout.addView(ui.createCard(this.tvRow, addRow, undoRow));

        linearLayout.addView(ui.createSectionHeader("Sara TV"));
        linearLayout.addView(ui.createCard(UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_apps,
            "Start inrichten",
            "Apps en achtergrond op de tv",
            null,
            new UpdateActions(this, 3),
            24)));

        linearLayout.addView(ui.createSectionHeader("Bediening"));
        
        // Each createToggle call gets its own string key, and these rows take no UpdateActions.
        LinearLayout volumeRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_vol_up,
            "Volumeknoppen",
            "Regelen het tv-volume",
            UiFactory.createToggle(ui, "volume-keys"),
            null,
            48);
            
        LinearLayout keyboardRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_keyboard,
            "Toetsenbord",
            "Opent vanzelf als het nodig is",
            UiFactory.createToggle(ui, "auto-keyboard"),
            null,
            48);
            
        LinearLayout hapticsRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_vibrate,
            "Trillen bij tikken",
            null,
            UiFactory.createToggle(ui, "haptics"),
            null,
            48);
            
        linearLayout.addView(ui.createCard(volumeRow, keyboardRow, hapticsRow));

        linearLayout.addView(ui.createSectionHeader("App"));
        
        // Kept as a field, like tvRow, because refresh() replaces its subtitle text and colour.
        this.updateRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_download,
            "Updates",
            "Versie ".concat(version),
            null,
            new UpdateActions(this, 4),
            24);
            
        LinearLayout aboutRow = UiFactory.createSettingsRow(
            ui,
            R.drawable.ic_info,
            "Over Sara Remote",
            "homescreen.example/tv",
            null,
            new UpdateActions(this, 5),
            24);
            
        linearLayout.addView(ui.createCard(this.updateRow, aboutRow));

        View spacer = new View(ui.context);
        // A spacer 1 pixel wide and 12 dp tall adds room below the last card.
        linearLayout.addView(spacer, new LinearLayout.LayoutParams(1, ui.dp(12)));
    }

    /**
     * Rewrites the TV row and the updates row in place. It relies on createSettingsRow tagging its
     * text views "title" and "sub", because findViewWithTag returns null for a missing tag and the
     * cast setText call would then throw.
     */
    public final void refresh() {
        View tvRowView = this.tvRow;
        if (tvRowView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRow");
            throw null;
        }
        ((TextView) tvRowView.findViewWithTag("title")).setText((CharSequence) this.title.invoke());
        View tvRowView2 = this.tvRow;
        if (tvRowView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRow");
            throw null;
        }
        ((TextView) tvRowView2.findViewWithTag("sub")).setText((CharSequence) this.subtitle.invoke());
        // When UpdateManager.cachedUpdate is non-null, the subtitle is built around its
        // versionName and coloured -2493029. Otherwise it reads "Versie " plus version, e.g.
        // "Versie 1.4" for an installed versionName of 1.4, coloured -7498094.
        UpdateInfo updateInfo = UpdateManager.cachedUpdate;
        UpdateInfo updateInfo2 = UpdateManager.cachedUpdate;
        View view = this.updateRow;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateRow");
            throw null;
        }
        ((TextView) view.findViewWithTag("sub"))
                .setText(updateInfo2 != null
                ? io.github.beltetia.adb.StringConcat.concatThree("Update ", updateInfo2.versionName, " beschikbaar · tik om bij te werken")
                : "Versie " + this.version);
        View view2 = this.updateRow;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updateRow");
            throw null;
        }
        ((TextView) view2.findViewWithTag("sub")).setTextColor(updateInfo2 != null ? -2493029 : -7498094);
    }
}
