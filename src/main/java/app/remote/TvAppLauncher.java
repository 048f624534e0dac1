/*
 * Shows every app installed on the TV as a grid of four per row, plus a horizontally scrolling row
 * of recently opened apps, and opens an app when it is tapped. The app list and its icons are
 * cached on the phone: the cached list is drawn at once in the constructor, and a refresh fetches
 * a fresh list over a socket on a background thread. connect opens that socket and sends a header
 * with a command number. fetchAppsFromTv reads the reply, writes icons into a private directory
 * and saves the list in SharedPreferences. renderApps rebuilds both sections from a list of
 * (package, label) pairs and the current filter text, and openApp records the package in the
 * recent list before it starts a background task.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

import b.IoUtils;
import kotlin.Lazy;
import kotlin.Pair;
import c.ArrayOps;
import c.ChunkProducer;
import c.CollectionOps;
import c.EmptyItemIterator;
import c.EmptyItemList;
import c.Joiner;
import c.MapOps;
import m.IndexRange;
import app.generator.IterableSequence;
import app.generator.IteratorBuilder;
import p.DelimitedRangesSequence;
import p.DelimitedRangesIterator;
import app.text.StringOps;
import online.zenberix.remote.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

// Bladerbare lijst met alle apps op de TV (gecachet op het toestel).
public final class TvAppLauncher {

    // vast kleurenverloop per pakket
    public static final Object GRADIENT_BY_PACKAGE;
    // verlopen voor apps zonder vaste kleur: gekozen op basis van de pakketnaam
    public static final List FALLBACK_GRADIENTS;
    // eigen apps en launchers die niet in de lijst komen
    public static final Set HIDDEN_PACKAGES;
    // pakketnaam → nette weergavenaam
    public static final Object DISPLAY_NAMES;
    public static final Set NAME_STOPWORDS;

    /**
     * Guard in refresh: a tap while this is true returns without starting a second fetch thread.
     */
    public boolean refreshing;
    public boolean refreshRequested;
    public final UiFactory ui;
    public final ConnectionManager remote;
    /**
     * Called on every connect to get the TV address; a null result makes connect fail with an
     * IOException.
     */
    public final ActivityActions tvAddressSource;
    public final LinearLayout root;
    public final SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on first access through getLoaderState, and the same instance is returned on each
     * later call.
     */
    public final Lazy appsLoader = LazyKt.lazy(new ServiceSupplier(this, 0));
    // inhoud die vernieuwbaar blijft: alleen dit deel wordt herbouwd
    public final LinearLayout appListContainer;
    public final TextView statusText;
    // filterveld van het apps-scherm (lokaal filteren, geen netwerk per toetsaanslag)
    public final EditText searchField;
    // 'Laatst geopend': kop + rij met de apps die je gebruikt hebt
    public final TextView recentLabel;
    public final LinearLayout recentRow;
    public final HorizontalScrollView recentScroll;
    public final TextView refreshButton;
    /**
     * Holds one "<package>.png" file per app; both writing and reading go through
     * isInsideIconCache.
     */
    public final File iconCacheDir;

    static {
        // Each value is a pair whose two numbers gradientFor uses as the start and end colors of a
        // diagonal gradient, so one package always gets the same tile colors.
        GRADIENT_BY_PACKAGE = MapOps.mapOf(new Pair[]{
                new Pair("com.google.android.youtube.tv", PackageLabels.pairOf(4294921797L, 4291039754L)),
                new Pair("com.google.android.youtube.tvkids", PackageLabels.pairOf(4294929246L, 4294091578L)),
                new Pair("com.google.android.youtube.tvmusic", PackageLabels.pairOf(4294921797L, 4287499013L)),
                new Pair("com.netflix.ninja", PackageLabels.pairOf(4280953386L, 4279045389L)),
                new Pair("com.disney.disneyplus", PackageLabels.pairOf(4280111032L, 4278919004L)),
                new Pair("com.amazon.amazonvideo.livingroom", PackageLabels.pairOf(4280985056L, 4279196810L)),
                new Pair("com.spotify.tv.android", PackageLabels.pairOf(4281324903L, 4279472452L)),
                new Pair("tv.emby.embyatv", PackageLabels.pairOf(4284468845L, 4281174586L)),
                new Pair("com.plexapp.android", PackageLabels.pairOf(4282071867L, 4279900698L)),
                new Pair("org.xbmc.kodi", PackageLabels.pairOf(4281578728L, 4279461263L)),
                new Pair("nl.npo.player.npoplayer", PackageLabels.pairOf(4294933018L, 4292429839L)),
                new Pair("nl.rtl.videoland.v2", PackageLabels.pairOf(4292882539L, 4287500864L)),
                new Pair("com.videoland.app", PackageLabels.pairOf(4292882539L, 4287500864L)),
                new Pair("com.android.vending", PackageLabels.pairOf(4282141255L, 4280494889L)),
                new Pair("com.google.android.tv.settings", PackageLabels.pairOf(4283061328L, 4281020976L)),
                new Pair("com.android.tv.settings", PackageLabels.pairOf(4283061328L, 4281020976L))
        });

        // There are six fallback pairs, and gradientFor picks one from the package name's hash, so
        // an unlisted package still gets the same gradient on every render.
        FALLBACK_GRADIENTS = ArrayOps.listOf(new Pair[]{
                PackageLabels.pairOf(4285169566L, 4281680474L),
                PackageLabels.pairOf(4287523504L, 4283053158L),
                PackageLabels.pairOf(4283408010L, 4280768074L),
                PackageLabels.pairOf(4289758314L, 4284367410L),
                PackageLabels.pairOf(4288572026L, 4283905087L),
                PackageLabels.pairOf(4285177520L, 4281292128L)
        });

        // These are only checked in fetchAppsFromTv, after that method has already written the
        // icons, so hidden packages keep their icon files but never reach the saved list.
        HIDDEN_PACKAGES = IoUtils.setOf(new String[]{"online.zenberix.tv", "online.zenberix.tv.test",
                "com.google.android.apps.tv.launcherx",
                "com.google.android.tvlauncher",
                "com.google.android.leanbacklauncher"});

        DISPLAY_NAMES = MapOps.mapOf(new Pair[]{
                new Pair("com.google.android.youtube.tv",   "YouTube"),
                new Pair("com.google.android.youtube.tvkids", "YouTube Kids"),
                new Pair("com.google.android.youtube.tvmusic","YouTube Music"),
                new Pair("com.netflix.ninja",                 "Netflix"),
                new Pair("com.disney.disneyplus",             "Disney+"),
                new Pair("com.amazon.amazonvideo.livingroom", "Prime Video"),
                new Pair("com.spotify.tv.android",            "Spotify"),
                new Pair("tv.emby.embyatv",                   "Emby"),
                new Pair("com.plexapp.android",               "Plex"),
                new Pair("org.jellyfin.androidtv",            "Jellyfin"),
                new Pair("org.xbmc.kodi",                     "Kodi"),
                new Pair("nl.npo.player.npoplayer",           "NPO Start"),
                new Pair("nl.rtl.videoland.v2",               "Videoland"),
                new Pair("com.videoland.app",                 "Videoland"),
                new Pair("com.hbo.hbonow",                    "HBO Max"),
                new Pair("com.wbd.stream",                    "Max"),
                new Pair("com.apple.atve.androidtv.appletv",  "Apple TV"),
                new Pair("com.google.android.apps.youtube.unplugged", "YouTube TV"),
                new Pair("com.google.android.play.games",     "Play Games"),
                new Pair("com.android.vending",               "Play Store"),
                new Pair("com.google.android.tv.settings",    "Instellingen"),
                new Pair("com.android.tv.settings",           "Instellingen"),
                new Pair("com.google.android.videos",         "Google TV"),
                new Pair("com.google.android.apps.mediashell","Chromecast"),
                new Pair("com.ziggo.tv",                      "Ziggo GO"),
                new Pair("nl.kpn.tv",                         "KPN TV"),
                new Pair("com.twitch.android.app",            "Twitch"),
                new Pair("com.pluto.tv",                      "Pluto TV"),
                new Pair("tv.pluto.android",                  "Pluto TV"),
                new Pair("com.viaplay.android",               "Viaplay"),
                new Pair("com.skyshowtime.skyshowtime.google","SkyShowtime")
        });

        NAME_STOPWORDS = IoUtils.setOf(new String[]{"com", "nl", "org", "tv", "android", "app", "apps", "google",
                "androidtv", "atv", "leanback", "ninja", "player", "mobile",
                "livingroom", "v2", "client"});
    }

    /**
     * The order matters here: renderApps at the end reads searchField, statusText,
     * appListContainer, recentRow, recentLabel, recentScroll and iconCacheDir, so all of them must
     * be assigned before it runs.
     */
    public TvAppLauncher(UiFactory ui, ConnectionManager remote, ActivityActions tvAddressSource) {
        this.ui = ui;
        this.remote = remote;
        this.tvAddressSource = tvAddressSource;
        Context context = ui.context;
        this.root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        this.prefs = context.getSharedPreferences("sara-remote", Context.MODE_PRIVATE);

        appListContainer = new LinearLayout(context);
        appListContainer.setOrientation(LinearLayout.VERTICAL);
        statusText = ui.createText("", 14, 0xFF8D9692, 500);
        statusText.setLineSpacing(0, 1.15f);
        // filterveld — lokaal filteren over de al opgehaalde lijst
        searchField = new EditText(context);
        searchField.setHint("Zoek een app");
        searchField.setHintTextColor(0xFF5D6763);
        searchField.setTextColor(0xFFF2F3EF);
        searchField.setTextSize(16);
        searchField.setTypeface(ui.getTypeface(500));
        searchField.setSingleLine(true);
        searchField.setBackground(null);
        // The listener gets this launcher, so typed text can re-filter the already loaded list
        // without a network call.
        searchField.addTextChangedListener(new TextChangeListener(this));

        recentLabel = ui.createSectionHeader("Laatst geopend");
        recentRow = new LinearLayout(context);
        recentScroll = new HorizontalScrollView(context);
        recentScroll.setHorizontalScrollBarEnabled(false);
        recentScroll.setClipToPadding(false);
        recentScroll.addView(recentRow);

        // koptitel + knop om de lijst opnieuw op te halen
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(ui.createTitle("Apps"), new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView refresh = ui.createText("Vernieuwen", 14, 0xFF8D9692, 600);
        refresh.setPadding(ui.dp(10), ui.dp(8), 0, ui.dp(8));
        // The click dispatcher is built with this launcher and code 0, which belongs to the
        // refresh button.
        refresh.setOnClickListener(new ClickDispatcher(this, 0));
        refreshButton = refresh;
        header.addView(refreshButton);
        root.addView(header);
        // zoekveld als een klein rond kaartje
        LinearLayout searchBox = new LinearLayout(context);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setBackground(ui.createRoundedDrawable(0xFF151A19, 16, 0));
        searchBox.setPadding(ui.dp(16), ui.dp(4), ui.dp(12), ui.dp(4));
        searchBox.addView(ui.createImage(R.drawable.ic_search, 0xFF5D6763, 20));
        ViewGroup.MarginLayoutParams searchFieldParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        searchFieldParams.setMarginStart(ui.dp(10));
        searchBox.addView(searchField, searchFieldParams);
        // The searchBox is added to root before the recent section and the full grid, so the
        // filter stays at the top while renderApps only swaps the contents of recentRow and
        // appListContainer.
        root.addView(searchBox, UiFactory.createMarginParams(ui, 16, 0, 0, 6));
        root.addView(recentLabel);
        root.addView(recentScroll);
        root.addView(ui.createSectionHeader("Alle apps"));
        root.addView(appListContainer);
        root.addView(statusText, UiFactory.createMarginParams(ui, 12, 0, 0, 6));

        // iconencache: app-iconen op het toestel, bijgewerkt na elke ophaal;
        // moet bestaan voordat de eerste weergave de iconen zoekt
        iconCacheDir = new File(context.getFilesDir(), "tv-icons");
        // mkdirs returns false when the directory already exists; the result is ignored because
        // only its existence matters.
        iconCacheDir.mkdirs();

        // meteen de cache tonen, zonder wachttijd
        renderApps(loadCachedApps());
    }

    // kleurenverloop voor een pakket: vast per pakket, anders een keuze op basis van de hash
    public static GradientDrawable gradientFor(String packageName) {
        // A fixed entry takes priority, and the hash fallback is used only when the package has no
        // entry.
        Pair colors = (Pair) ((Map) GRADIENT_BY_PACKAGE).get(packageName);
        if (colors == null) {
            List fallback = FALLBACK_GRADIENTS;
            // floorMod keeps the index in 0..size-1 even for a negative hashCode; for example, a
            // hash of -7 with 6 fallbacks gives index 5, where the % operator would give -1.
            colors = (Pair) fallback.get(Math.floorMod(packageName.hashCode(), fallback.size()));
        }
        // A new drawable is returned on each call, so callers can set their own corner radius
        // without changing another tile.
        return new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{((Number) colors.getFirst()).intValue(), ((Number) colors.getSecond()).intValue()});
    }

    // gecachete lijst: één regel per app, pakket en naam gescheiden door '|'
    public final ArrayList loadCachedApps() {
        // A missing key gives "", and a null string is also mapped to "", so a fresh install
        // yields an empty list rather than an error.
        String raw = prefs.getString("tv-apps", "");
        Iterable lines = StringOps.lines(raw != null ? raw : "");
        ArrayList entries = new ArrayList<>();
        for (Object line : lines) {
            // Lines without '|' are dropped before the split, so a blank or broken line never
            // becomes an entry.
            if (StringOps.contains((String) line, false, "|")) {
                entries.add(line);
            }
        }
        ArrayList cached = new ArrayList<>(CollectionOps.sizeOrDefault(entries));
        for (Object entry : entries) {
            String line = (String) entry;
            // The split happens at the '|' found here; for example, "a.b.c|Foo" becomes the pair
            // ("a.b.c", "Foo").
            int i = StringOps.indexOf(0, 6, line, "|", false);
            String pkg = i == -1 ? line : line.substring(0, i);
            String name = i == -1 ? line : line.substring(i + 1);
            cached.add(new Pair(pkg, name));
        }
        return cached;
    }

    // Haal de appslijst op van de TV en bewaar hem in de cache.
    public final List fetchAppsFromTv() {
        // Command 5 asks for the app list; try-with-resources closes the socket on both success
        // and failure.
        try (Socket s = connect(5)) {
            DataInputStream in = new DataInputStream(
                    new BufferedInputStream(s.getInputStream()));
            // Reply layout: an int count, then for each app a UTF package, a UTF label, an int
            // icon length and that many bytes.
            int n = in.readInt();
            // The count from the stream is used as the initial capacity, so entries appear exactly
            // in the order the TV sends them.
            ArrayList list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String pkg = in.readUTF();
                String name = in.readUTF();
                // daarna het icoon als PNG-bytes (lengte 0: geen icoon)
                int iconLen = in.readInt();
                // The icon bytes are always read, even when they are not saved, so the stream
                // stays aligned on the next entry's package string.
                byte[] iconBytes = new byte[iconLen];
                in.readFully(iconBytes);
                if (iconLen != 0) {
                    File iconFile = new File(iconCacheDir, pkg + ".png");
                    // The canonical-path check means a package name that contains separators or
                    // ".." cannot place the file outside tv-icons; such an icon is skipped, but
                    // the app is still listed.
                    if (isInsideIconCache(iconFile)) {
                        IoUtils.writeBytes(iconFile, iconBytes);
                    }
                }
                list.add(new Pair(pkg, name));
            }
            // eigen apps en launchers weglaten
            ArrayList filtered = new ArrayList<>();
            // Hidden packages are filtered out here, after their icons have been read.
            for (Object app : list) {
                if (!HIDDEN_PACKAGES.contains(((Pair) app).getFirst())) filtered.add(app);
            }
            // bewaar in de cache (één regel per app)
            List sorted = Joiner.sortedWith(filtered, new StringKeyComparator(0));
            // The sorted list is joined one app per line under "tv-apps", the key loadCachedApps
            // reads back; apply() saves it asynchronously.
            prefs.edit().putString("tv-apps", Joiner.joinToString(
                    sorted, "\n", null, null, new RemoteMessageBuilder(1), 30)).apply();
            // The caller gets the same sorted, filtered list that was saved, so the screen and the
            // cache stay in the same order.
            return sorted;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original exception, including IOException, unchanged and
            // without a throws clause, so callers see the real failure type.
            throw sneakyThrow(thrown);
        }
    }

    public final TvSetupHelper getLoaderState() {
        // The first call builds the value through the lazy supplier, and each later call reuses
        // it.
        return (TvSetupHelper) appsLoader.getValue();
    }

    // het opgeslagen app-icoon, of null — de aanroeper valt dan terug op de initiaal
    public final Bitmap loadIcon(String packageName) {
        File file = new File(iconCacheDir, packageName.concat(".png"));
        // Returns null when the file is missing or outside the cache; BitmapFactory also returns
        // null for bytes it cannot decode, and callers then draw the initial on a gradient.
        return file.exists() && isInsideIconCache(file) ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    // ligt het bestand in de iconenmap (en niet erbuiten)?
    private boolean isInsideIconCache(File file) {
        try {
            // A separator is appended so that a sibling folder such as "tv-icons2" does not pass
            // the prefix test.
            String base = iconCacheDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a path cannot be resolved, the file is treated as outside the cache, so nothing
            // is written or read.
            return false;
        }
    }

    // Vernieuwing: haal de volledige lijst opnieuw op. De cache blijft staan tijdens het laden.
    public final void refresh() {
        // Prevents overlapping fetch threads while a fetch is marked as running.
        if (refreshing) return;
        refreshing = true;
        refreshRequested = true;
        // The dimmed button shows that a fetch is in progress.
        refreshButton.setAlpha(0.5f);
        // The loading text is shown only when nothing is cached; otherwise the cached grid stays
        // visible and unchanged while the fetch runs.
        if (loadCachedApps().isEmpty()) {
            statusText.setText("Apps ophalen\u2026");
            statusText.setVisibility(View.VISIBLE);
        }
        // The network work runs on a named background thread so the main thread never blocks on
        // the socket.
        new Thread(new io.github.beltetia.adb.DeferredTask(this, 1), "sara-apps").start();
    }

    // zet de app vooraan in 'Laatst geopend' (hoogstens 6) en open hem op de TV
    public final void openApp(String packageName, String label) {
        SharedPreferences.Editor editor = prefs.edit();
        // The opened package goes first, followed by the old entries without it, so reopening an
        // app moves it to the front instead of adding a duplicate.
        List opened = IoUtils.listOf(packageName);
        ArrayList recent = loadRecentApps();
        ArrayList others = new ArrayList<>();
        for (Object o : recent) {
            if (!Intrinsics.areEqual((String) o, packageName)) {
                others.add(o);
            }
        }
        ArrayList combined = Joiner.plus(opened, others);
        List orderedRecent;
        // Only the first six are kept; for example, opening "g" with recent [a,b,c,d,e,f] gives
        // [g,a,b,c,d,e], and "f" is dropped.
        if (6 < combined.size()) {
            ArrayList firstSix = new ArrayList<>(6);
            int taken = 0;
            for (Object o : combined) {
                firstSix.add(o);
                if (++taken == 6) {
                    break;
                }
            }
            int size = firstSix.size();
            // Sizes 0 and 1 get an empty or single-item list; with more entries the six-item list
            // is used as it is.
            orderedRecent = size != 0 ? size != 1 ? firstSix : IoUtils.listOf(firstSix.get(0)) : EmptyItemList.INSTANCE;
        } else {
            orderedRecent = Joiner.toList(combined);
        }
        // Stored as a comma-separated string under "tv-apps-recent", which loadRecentApps splits
        // again on commas.
        editor.putString("tv-apps-recent", Joiner.joinToString(orderedRecent, ",", null, null, null, 62)).apply();
        // Re-rendering from the cache right away moves the app to the front of the recent row
        // before the TV responds.
        renderApps(loadCachedApps());
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(label + " openen\u2026");
        // The open request is sent on its own thread, so the status text "… openen…" stays visible
        // while the connection runs.
        new Thread(new BackgroundTask(this, packageName, label, 0), "sara-open").start();
    }

    // laatst geopende pakketten, nieuwste vooraan
    public final ArrayList loadRecentApps() {
        String stored = "";
        String string = prefs.getString("tv-apps-recent", "");
        // A null preference is treated as "", which splits into nothing usable and so yields an
        // empty list.
        if (string != null) {
            stored = string;
        }
        String[] delimiters = {","};
        String delimiter = delimiters[0];
        List parts;
        if (delimiter.length() == 0) {
            DelimitedRangesSequence ranges = StringOps.rangesDelimitedBy(stored, delimiters, false, 0);
            IterableSequence rangeIterable = new IterableSequence(ranges);
            ArrayList pieces = new ArrayList<>(CollectionOps.sizeOrDefault(rangeIterable));
            parts = pieces;
            DelimitedRangesIterator rangeIterator = (DelimitedRangesIterator) rangeIterable.iterator();
            while (rangeIterator.hasNext()) {
                pieces.add(StringOps.substring(stored, (IndexRange) rangeIterator.next()));
            }
        } else {
            // The stored string is split on commas; for example, "a,b,c" gives [a, b, c].
            parts = StringOps.split(stored, delimiter, false, 0);
        }
        ArrayList result = new ArrayList<>();
        for (Object part : parts) {
            // Blank parts are dropped, so an empty stored string, which split turns into one empty
            // piece, gives an empty list.
            if (!StringOps.isBlank((String) part)) {
                result.add(part);
            }
        }
        return result;
    }

    // tekent het raster met alle apps (4 per rij) en de rij 'Laatst geopend'
    public final void renderApps(List apps) {
        // The filter text is trimmed and lowercased with Locale.ROOT, and compared against the
        // lowercased label, so matching is a case-insensitive substring test on the label only.
        String search = StringOps.trim(searchField.getText().toString())
                .toString().toLowerCase(Locale.ROOT);
        List visibleApps;
        if (search.length() == 0) {
            // With no filter the caller's list is used directly; it is only read, never changed.
            visibleApps = apps;
        } else {
            ArrayList matches = new ArrayList<>();
            visibleApps = matches;
            for (Object app : apps) {
                String label = ((String) ((Pair) app).getSecond()).toLowerCase(Locale.ROOT);
                if (StringOps.contains(label, false, search)) {
                    matches.add(app);
                }
            }
        }

        // The grid is rebuilt from scratch on every call, so old rows and click listeners never
        // pile up.
        appListContainer.removeAllViews();
        // melding: nog niets opgehaald / geen zoekresultaat / weg als er iets getoond wordt
        statusText.setText(apps.isEmpty() ? "Nog geen apps opgehaald."
                : visibleApps.isEmpty() ? "Geen app gevonden." : "");
        // An empty status hides the text view completely (GONE), so it takes no space below a
        // filled grid.
        CharSequence status = statusText.getText();
        statusText.setVisibility(status.length() == 0 ? View.GONE : View.VISIBLE);

        // in rijen van 4 verdelen
        ArrayList rows;
        if (visibleApps instanceof RandomAccess) {
            int size = visibleApps.size();
            // The capacity is the row count rounded up; for example, 10 apps give 10/4 + 1 = 3
            // rows of 4, 4 and 2.
            rows = new ArrayList<>(size / 4 + (size % 4 == 0 ? 0 : 1));
            for (int start = 0; start >= 0 && start < size; start += 4) {
                int count = size - start;
                // The last row holds only what is left, which is between 1 and 4 items.
                if (4 <= count) {
                    count = 4;
                }
                ArrayList row = new ArrayList<>(count);
                for (int k = 0; k < count; k++) {
                    row.add(visibleApps.get(k + start));
                }
                rows.add(row);
            }
        } else {
            rows = new ArrayList<>();
            Iterator source = visibleApps.iterator();
            Iterator chunks;
            // Lists without fast index access are grouped through an iterator instead; an empty
            // list yields no rows.
            if (!source.hasNext()) {
                chunks = EmptyItemIterator.INSTANCE;
            } else {
                IteratorBuilder builder = new IteratorBuilder();
                ChunkProducer producer = new ChunkProducer(source, builder);
                producer.builder = builder;
                builder.nextStep = producer;
                chunks = builder;
            }
            while (chunks.hasNext()) {
                rows.add((List) chunks.next());
            }
        }

        for (Object rowObject : rows) {
            List row = (List) rowObject;
            LinearLayout rowLayout = new LinearLayout(ui.context);
            for (Object cellObject : row) {
                Pair pair = (Pair) cellObject;
                String packageName = (String) pair.getFirst();
                String label = (String) pair.getSecond();

                LinearLayout cell = new LinearLayout(ui.context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setClickable(true);
                // Each cell carries its own package and label, so a tap opens that app with the
                // right name in the status text.
                cell.setOnClickListener(new PairClickListener(this, packageName, label, 0));

                // het app-icoon; zonder icoon: grote initiaal op een kleurenverloop
                Bitmap icon = loadIcon(packageName);
                View iconView;
                if (icon != null) {
                    ImageView iconImage = new ImageView(ui.context);
                    iconImage.setImageBitmap(icon);
                    iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The outline provider is passed this launcher and 1; together with
                    // clipToOutline it rounds the icon's corners for the grid size.
                    iconImage.setOutlineProvider(new RoundOutlineProvider(this, 1));
                    iconImage.setClipToOutline(true);
                    iconView = iconImage;
                } else {
                    // Takes the first character of the label and uppercases it; an empty label
                    // gives an empty letter on the gradient.
                    String initials = StringOps.take(1, label)
                            .toUpperCase(Locale.ROOT);
                    TextView letter = ui.createText(initials, 24, 0xFFFFFFFF, 750);
                    letter.setGravity(Gravity.CENTER);
                    GradientDrawable gradient = gradientFor(packageName);
                    gradient.setCornerRadius(ui.dp(17));
                    letter.setBackground(gradient);
                    letter.setElevation(ui.dp(3));
                    iconView = letter;
                }
                // Icon and letter share the same 58dp square, so cells line up whether or not an
                // icon exists.
                cell.addView(iconView, new LinearLayout.LayoutParams(
                        ui.dp(58), ui.dp(58)));

                TextView name = ui.createText(label, 12, 0xFF8D9692, 500);
                name.setGravity(Gravity.CENTER);
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
                name.setPadding(ui.dp(2), 0, ui.dp(2), 0);
                cell.addView(name, UiFactory.createMarginParams(ui, 8, 0, 0, 6));

                // Zero width with weight 1 gives each cell a quarter of the row.
                rowLayout.addView(cell, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            // lege plekken opvullen zodat de kolommen gelijk blijven
            int blankAdded = 4 - row.size();
            // Short rows are padded with empty weighted views; for example, a row of 2 gets 2
            // spacers so its cells keep quarter width instead of stretching.
            for (int b = 0; b < blankAdded; b++) {
                View spacer = new View(ui.context);
                rowLayout.addView(spacer, new LinearLayout.LayoutParams(
                        0, 1, 1));
            }
            appListContainer.addView(rowLayout, UiFactory.createMarginParams(ui, 0, 18, 0, 5));
        }

        // 'Laatst geopend': alleen apps die in de lijst staan, nieuwste vooraan
        Map labels = MapOps.toMap(apps);
        ArrayList recent = loadRecentApps();
        ArrayList orderedRecent = new ArrayList<>();
        for (Object o : recent) {
            // Recent packages that are not in the current list are skipped, but they stay in the
            // stored recent string.
            if (labels.containsKey((String) o)) {
                orderedRecent.add(o);
            }
        }
        // The row is cleared first, so each render shows only the current recent apps.
        ViewGroup recentContainer = recentRow;
        recentContainer.removeAllViews();
        int recentIndex = 0;
        for (Object o : orderedRecent) {
            int idx = recentIndex++;
            String packageName = (String) o;
            Object value = labels.get(packageName);
            if (value == null && !labels.containsKey(packageName)) {
                throw new NoSuchElementException("Key " + packageName + " is missing in the map.");
            }
            String name = (String) value;

            FrameLayout tile = new FrameLayout(ui.context);
            GradientDrawable background = gradientFor(packageName);
            background.setCornerRadius(ui.dp(22));
            tile.setBackground(background);
            tile.setClipToOutline(true);
            tile.setClickable(true);
            tile.setOnClickListener(new PairClickListener(this, packageName, name, 1));

            // met icoon: donkere tegel met het icoon linksboven;
            // zonder icoon: de grote initiaal op het kleurenverloop
            Bitmap icon = loadIcon(packageName);
            // With an icon, the gradient background set above is replaced by a plain dark rounded
            // background with the icon at the top start.
            if (icon != null) {
                tile.setBackground(ui.createRoundedDrawable(0xFF1D2422, 22, 0));
                ImageView iconImage = new ImageView(ui.context);
                iconImage.setImageBitmap(icon);
                iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconImage.setOutlineProvider(new RoundOutlineProvider(this, 0));
                iconImage.setClipToOutline(true);
                ViewGroup.MarginLayoutParams iconParams = new FrameLayout.LayoutParams(
                        ui.dp(36), ui.dp(36),
                        Gravity.TOP | Gravity.START);
                iconParams.setMargins(ui.dp(14), ui.dp(14), 0, 0);
                tile.addView(iconImage, iconParams);
            } else {
                String initials = StringOps.take(1, name)
                        .toUpperCase(Locale.ROOT);
                // The oversized letter sits at the top end with negative margins, so part of it
                // falls outside the tile, where clipToOutline cuts it off.
                TextView letter = ui.createText(initials, 84, 0x2EFFFFFF, 800);
                FrameLayout.LayoutParams letterParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END);
                letterParams.topMargin = -ui.dp(22);
                letterParams.setMarginEnd(-ui.dp(4));
                tile.addView(letter, letterParams);
            }

            TextView nameView = ui.createText(name, 15, 0xFFFFFFFF, 650);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            // The name spans the tile width at the bottom and ends in an ellipsis when it is too
            // long for one line.
            ViewGroup.MarginLayoutParams nameParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            nameParams.setMargins(ui.dp(14), 0, ui.dp(14), ui.dp(12));
            tile.addView(nameView, nameParams);

            ViewGroup.MarginLayoutParams tileParams = new LinearLayout.LayoutParams(
                    ui.dp(150), ui.dp(92));
            // Only tiles after the first get a start margin, so the first tile lines up with the
            // section's edge.
            if (idx > 0) tileParams.setMarginStart(ui.dp(12));
            recentContainer.addView(tile, tileParams);
        }
        // de sectie alleen tonen zonder zoekterm en als er iets in staat
        boolean showRecent = search.length() == 0 && !orderedRecent.isEmpty();
        // The recent section is hidden while a filter is typed, and also when no recent app is in
        // the current list.
        recentLabel.setVisibility(showRecent ? View.VISIBLE : View.GONE);
        recentScroll.setVisibility(showRecent ? View.VISIBLE : View.GONE);
    }

    // verbindt met de agent op de TV en stuurt de kop met het gevraagde commando
    public final Socket connect(int command) {
        Socket socket = null;
        try {
            // The address is read again on each connection, so a TV chosen in the meantime is used
            // on the next call.
            String address = (String) tvAddressSource.invoke();
            if (address == null) {
                throw new IOException("geen tv");
            }
            socket = new Socket();
            // Port 47800 with a 3000 ms connect timeout; the 10000 ms read timeout set next makes
            // later reads fail instead of hanging.
            socket.connect(new InetSocketAddress(address, 47800), 3000);
            socket.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The header is two ints: a fixed first value and then the command (5 in
            // fetchAppsFromTv).
            out.writeInt(1396789825);
            out.writeInt(command);
            // Flushing sends the header before the caller starts reading the reply.
            out.flush();
            return socket;
        } catch (Throwable thrown) {
            // On any failure after the socket is created, it is closed before the error is
            // rethrown, because the caller gets no socket to close.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            throw sneakyThrow(thrown);
        }
    }

    // gooit de oorspronkelijke uitzondering door zonder die te declareren
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged; the
        // declared RuntimeException return type only lets callers write "throw sneakyThrow(...)"
        // to end a branch.
        throw (T) thrown;
    }
}
