/*
 * Runs the app's single activity: a two-step setup flow until the "onboarded" preference is true,
 * then a tabbed main layout with remote, apps, cast and settings panels and two full-screen
 * overlays. Network TVs are found with NSD discovery on two service types. Services waiting in
 * resolveQueue are resolved one at a time, and hosts and names live in hostNames and castHosts,
 * the same collections handed to the cast panel. The chosen host is persisted under the "host"
 * preference, and every connection goes through the shared ConnectionManager in remote. onCreate
 * must build the panels before a layout method re-parents their views, onResume starts discovery
 * and timed scan callbacks, and onPause stops discovery and drops every pending callback on
 * mainHandler.
 */
package online.zenberix.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.Pair;
import b.StdlibFunctions;
import kotlin.Lazy;

import kotlin.collections.ArrayDeque;
import c.Joiner;
import c.ArrayOps;
import c.CollectionOps;
import c.EmptyItemList;
import c.MapOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

import p.StringsJvm;

import app.remote.CastPanel;
import app.remote.UiFactory;
import app.remote.NetworkProber;
import app.remote.UpdateInfo;
import app.remote.ActionHandler;
import app.remote.UpdateManager;
import app.remote.ActivityActions;
import app.remote.ScanRunnable;
import app.remote.DeviceConnectTask;
import app.remote.DialogActions;
import app.remote.ClickRouter;
import app.remote.NsdDiscoveryListener;
import app.remote.ScreenCaptureStarter;
import app.remote.NsdResolveListener;
import app.remote.SocketConnection;
import app.remote.ServiceSupplier;
import app.remote.ClickDispatcher;
import app.remote.BackgroundTask2;
import app.remote.RemotePanel;
import app.remote.MainScreen;
import app.remote.TvAppLauncher;
import app.remote.TaskRunnable;
import app.remote.SetupController;
import app.remote.FieldWriter;
import app.remote.DeferredAction;
import app.remote.ConnectionState;
import app.remote.StartPanel;
import app.remote.ConnectionManager;
import kotlin.LazyKt;

/**
 * Holds the panels, discovery state and connection manager in fields so lifecycle callbacks,
 * dialogs and the helper objects built with this activity as an argument all work on one shared
 * set of state.
 */
public final class MainActivity extends Activity {
    public TextView titleView;
    public View castDot;
    public TextView subtitleView;
    public LinearLayout castOverlay;
    public ScrollView castScroll;
    public Dialog tvDialog;
    public LinearLayout updateBar;
    public TextView updateText;
    /**
     * Host and name pair waiting for screen-capture consent; while it is null, the permission and
     * activity-result handlers start no cast.
     */
    public Pair pendingCast;
    public ConnectionManager remote;
    public RemotePanel remotePanel;
    public CastPanel castPanel;
    public SetupController setupPanel;
    public TvAppLauncher appsPanel;
    public MainScreen settingsPanel;
    public StartPanel startPanel;
    public LinearLayout startOverlay;
    public LinearLayout liveBar;
    /**
     * Selected tab index as selectTab reads it: 0 remote, 1 cast, 2 settings, 3 apps; screen
     * position is a different order, set by the tabPairs in showMainLayout.
     */
    public int tab;
    /**
     * Set by resolveNextService when it starts a resolve; while it is true no further resolve is
     * started.
     */
    public boolean resolving;
    /**
     * True while the discovery listeners are registered; onResume skips registration when it is
     * set, and startDiscovery takes its stop-and-replace path.
     */
    public boolean discovering;
    /**
     * Built by showMainLayout, so selectTab, which toggles both areas, may only run after that
     * layout exists.
     */
    public LinearLayout remoteArea;
    public ScrollView scrollArea;
    /**
     * Each Lazy runs its initializer on the first getValue call, which defers preference and
     * system-service lookups until the activity has a context.
     */
    public final Lazy uiLazy;
    public final Lazy prefsLazy;
    /**
     * Insertion-ordered map from host to display name; its key order sets the order of the TV
     * sheet rows after the saved host.
     */
    public final LinkedHashMap<String, String> hostNames;
    /**
     * Hosts listed by the cast panel; a saved host that is in neither this set nor dismissedHosts
     * counts as stale in connectTo.
     */
    public final HashSet<String> castHosts;
    public final Lazy connectionLazy;
    /**
     * Hosts still listed in the TV sheet, and protected from replacement as stale in connectTo.
     */
    public final LinkedHashSet<String> dismissedHosts;
    public final Lazy nsdManagerLazy;
    /**
     * First-in, first-out queue of NsdServiceInfo entries waiting for resolveNextService.
     */
    public final ArrayDeque resolveQueue;
    /**
     * Bound to the main looper so delayed scan runnables run on the UI thread; onPause removes
     * everything queued on it.
     */
    public final Handler mainHandler;
    public final Lazy discoveryStateLazy;
    /**
     * Typed as Object but holds a Map from service type to listener, cast back at every use;
     * startDiscovery writes fresh listeners back through Map.Entry.setValue.
     */
    public final Object discoveryListeners;
    /**
     * Both maps are keyed by tab button views, filled in createTabButton and read by selectTab to
     * restyle icon and label.
     */
    public final HashMap<View, ImageView> iconViews;
    public final HashMap<View, TextView> labelViews;
    /**
     * Pairs of tab view and tab index; empty until showMainLayout, so selectTab restyles nothing
     * before then.
     */
    public List tabButtons;

    /**
     * Only creates collections and lazy holders; nothing here needs a context, because every
     * lookup that does is wrapped in a Lazy.
     */
    public MainActivity() {
        iconViews = new HashMap<>();
        labelViews = new HashMap<>();
        hostNames = new LinkedHashMap<>();
        castHosts = new HashSet<>();
        dismissedHosts = new LinkedHashSet<>();
        resolveQueue = new ArrayDeque();
        // Uses the main looper explicitly, so posted work lands on the UI thread whichever thread
        // posts it.
        mainHandler = new Handler(Looper.getMainLooper());
        prefsLazy = LazyKt.lazy(new ActivityActions(7, this));
        uiLazy = LazyKt.lazy(new ActivityActions(6, this));
        nsdManagerLazy = LazyKt.lazy(new ActivityActions(9, this));
        connectionLazy = LazyKt.lazy(new ActivityActions(8, this));
        discoveryStateLazy = LazyKt.lazy(new ActivityActions(11, this));
        // One listener per service type; the map keys are passed verbatim to discoverServices.
        discoveryListeners = MapOps.mapOf(new Pair[]{
                new Pair("_saracast._tcp.", new NsdDiscoveryListener(this)),
                new Pair("_androidtvremote2._tcp.", new NsdDiscoveryListener(this))
        });
        // Starts empty so selectTab can iterate safely before the main layout assigns the real
        // list.
        tabButtons = EmptyItemList.INSTANCE;
    }

    /**
     * Starts a resolve for the head of resolveQueue only when none is running. With three services
     * queued, the first call pops the first one and sets resolving; later calls return early until
     * resolving is false again, and the next call then pops the second.
     */
    public static final void resolveNextService(MainActivity activity) {
        if (!activity.resolving) {
            ArrayDeque queue = activity.resolveQueue;
            // ArrayDeque.removeFirst throws on an empty deque, so an empty queue is turned into
            // null and nothing starts.
            NsdServiceInfo info = (NsdServiceInfo) (queue.isEmpty() ? null : queue.removeFirst());
            if (info != null) {
                activity.resolving = true;
                NsdManager nsdManager = (NsdManager) activity.nsdManagerLazy.getValue();
                nsdManager.resolveService(info, new NsdResolveListener(activity));
            }
        }
    }

    /**
     * Registers the host under the given name unless it is already in castHosts with a name, then
     * connects and refreshes the TV sheet. A new host is added to both collections and the cast
     * list is rebuilt; a known, named host keeps its old name and causes no rebuild.
     */
    public final void cast(String host, String name) {
        boolean exists = castHosts.contains(host);
        HashMap<String, String> map = hostNames;
        String current = map.get(host);
        if (!exists || current == null) {
            map.put(host, name);
            castHosts.add(host);
            castPanel.rebuildList();
        }
        // Hides the cast footer (8 is View.GONE); onResume makes it visible again.
        castPanel.footerText.setVisibility(8);
        // connectTo may return without changes if a host is already saved and not stale.
        connectTo(host);
        // When the sheet is showing, it is closed and rebuilt, so it lists the newly added host.
        dismissTvDialog();
    }

    /**
     * Connects only when no host is saved or the saved one is stale, and does nothing while the
     * remote panel is busy. Example: saved "A", requested "B", A neither dismissed nor in
     * castHosts, and not connected, so A is dropped from both collections, B is saved and
     * connected. If A were in castHosts, the call would return untouched. Passing the saved host
     * itself also returns, since hasStale needs a different host.
     */
    public final void connectTo(String host) {
        if (remotePanel.busy) {
            return;
        }
        String current = getHost();
        // A saved tv that was never seen on this network and is not connected gets replaced.
        boolean hasStale = current != null
                && !current.equals(host)
                && !dismissedHosts.contains(current)
                && !castHosts.contains(current)
                && remote.state != ConnectionState.CONNECTED;
        if (current != null && !hasStale) {
            return;
        }
        if (hasStale) {
            hostNames.remove(current);
            castHosts.remove(current);
            castPanel.rebuildList();
        }
        // Saved before connecting, so getHost and anything the UI refreshes already see the new
        // target.
        saveHost(host);
        ConnectionManager connectionManager = remote;
        connectionManager.connect(host);
        RemotePanel panel = remotePanel;
        // Panel shows whatever state the manager reports once connect returns.
        panel.showState(remote.state);
    }

    /**
     * Acts only on a dialog that is showing; it clears the dismiss listener so this dismissal
     * triggers none of that listener's reactions, then showTvSheet builds a new dialog and
     * replaces tvDialog.
     */
    public final void dismissTvDialog() {
        Dialog dialog = tvDialog;
        if (dialog != null) {
            boolean isShowing = dialog.isShowing();
            if (!isShowing) {
                return;
            }
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            showTvSheet();
        }
    }

    public final UiFactory getUi() {
        return (UiFactory) uiLazy.getValue();
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefsLazy.getValue();
    }

    public final NetworkProber getDiscoveryState() {
        return (NetworkProber) discoveryStateLazy.getValue();
    }

    /**
     * Returns null when no host was saved; callers treat null as "no TV chosen".
     */
    public final String getHost() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("host", null);
    }

    /**
     * castOverlay and castScroll exist only after showMainLayout; the null checks let this run
     * during setup, where only the setup panel is made visible.
     */
    public final void showCastSetup() {
        setupPanel.root.setVisibility(0);
        View overlay = castOverlay;
        if (overlay != null) {
            overlay.setVisibility(0);
        }
        ScrollView scroll = castScroll;
        if (scroll != null) {
            scroll.scrollTo(0, 0);
        }
    }

    /**
     * Request code 4 carries a picked image; any other code needs a pending cast, and request code
     * 1 with RESULT_OK (-1) carries the screen-capture consent.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == -1 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    StartPanel sp = startPanel;
                    TextView textView = sp.clockLabel;
                    textView.setText("Foto versturen\u2026");
                    textView.setVisibility(0);
                    // Sending runs on its own named thread, so the UI thread is not blocked; the
                    // clock label shows progress until the task updates it.
                    Thread thread = new Thread(new BackgroundTask2(sp, uri, 7), "sara-photo");
                    thread.start();
                }
            }
            // Returns on every request code 4 result, so photo results never reach the cast branch
            // below.
            return;
        }
        Pair pending = pendingCast;
        if (pending == null) {
            return;
        }
        String host = (String) pending.getFirst();
        String name = (String) pending.getSecond();
        if (requestCode == 1 && resultCode == -1 && data != null) {
            // The consent result code and data go to CastService together, because
            // MediaProjectionManager needs both to create the projection; host and name tell it
            // where to send.
            Intent serviceIntent = new Intent(this, CastService.class)
                    .putExtra("result", resultCode)
                    .putExtra("data", data)
                    .putExtra("host", host)
                    .putExtra("name", name);
            startForegroundService(serviceIntent);
            // Sends the whole task to the background once casting starts, so the phone shows the
            // screen being shared rather than this activity.
            moveTaskToBack(true);
        }
    }

    /**
     * Back closes the topmost overlay first (start, then cast) and only then falls through to the
     * default handling; both overlays are null during setup, so back there goes straight to the
     * default.
     */
    @Override
    public final void onBackPressed() {
        View overlay = startOverlay;
        if (overlay != null && overlay.getVisibility() == 0) {
            startOverlay.setVisibility(8);
        } else {
            View overlay2 = castOverlay;
            if (overlay2 != null && overlay2.getVisibility() == 0) {
                castOverlay.setVisibility(8);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Order matters: the ConnectionManager is created first because the remote and apps panels
     * take it; all panels exist before showMainLayout or showSetupStep attaches their views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int bgDark = -16052722;
        decorView.setBackgroundColor(bgDark);

        ActionHandler onReconnectCallback = new ActionHandler(0, this);
        remote = new ConnectionManager(this, onReconnectCallback);

        UiFactory uiFactory = getUi();
        ConnectionManager remoteManager = remote;
        ActivityActions hostDialogCallback = new ActivityActions(28, this);
        ActionHandler launchAppCallback = new ActionHandler(5, this);
        ActivityActions menuCallback = new ActivityActions(29, this);
        ActivityActions castCallback = new ActivityActions(0, this);
        remotePanel = new RemotePanel(uiFactory, remoteManager, hostDialogCallback, launchAppCallback, menuCallback, castCallback);

        // Restores a stored "disconnected" flag (default false) into the remote panel.
        boolean disconnectedStored = getPrefs().getBoolean("disconnected", false);
        remotePanel.setDisconnected(disconnectedStored);

        ConnectionManager cm = remote;
        // Callbacks are assigned after construction, so the manager reports pending and ready
        // states back to this activity.
        cm.pendingCallback = new ActivityActions(1, this);
        cm.readyCallback = new ActivityActions(2, this);
        UiFactory appsUiFactory = getUi();
        ActivityActions appsCallback = new ActivityActions(3, this);
        appsPanel = new TvAppLauncher(appsUiFactory, cm, appsCallback);

        UiFactory settingsUiFactory = getUi();
        // Wraps a reference to this activity's tvName method, identified by name and descriptor,
        // so the settings screen always reads the current name rather than a copied string.
        ScreenCaptureStarter tvNameFn = new ScreenCaptureStarter(0, this, MainActivity.class, "tvName", "tvName()Ljava/lang/String;", 2);
        ActivityActions tvNameCallback = new ActivityActions(4, this);
        ScreenCaptureStarter showTvSheetFn = new ScreenCaptureStarter(0, this, MainActivity.class, "showTvSheet", "showTvSheet()V", 0);
        ActivityActions showTvSheetCallback = new ActivityActions(5, this);
        ActivityActions startCastCallback = new ActivityActions(10, this);
        ActivityActions closeSettingsCallback = new ActivityActions(14, this);
        settingsPanel = new MainScreen(settingsUiFactory, tvNameFn, tvNameCallback, showTvSheetFn, showTvSheetCallback, startCastCallback, closeSettingsCallback);

        UiFactory startUiFactory = getUi();
        TvAppLauncher startAppsPanel = appsPanel;
        ActivityActions openTroubleCallback = new ActivityActions(20, this);
        startPanel = new StartPanel(startUiFactory, startAppsPanel, openTroubleCallback);

        remotePanel.onAction = new ActivityActions(26, this);

        // The saved host gets a fixed display name up front, so it shows in hostNames and tvName
        // before discovery finds it.
        String host = getHost();
        if (host != null) {
            hostNames.put(host, "Sara TV");
        }

        UiFactory castUiFactory = getUi();
        ScreenCaptureStarter castFn = new ScreenCaptureStarter(2, this, MainActivity.class, "cast", "cast(Ljava/lang/String;Ljava/lang/String;)V", 1);
        ActivityActions castOpenSetupCallback = new ActivityActions(27, this);
        // castPanel receives the same hostNames and castHosts objects, so every change made here
        // shows on its next rebuildList.
        castPanel = new CastPanel(castUiFactory, hostNames, castHosts, castFn, castOpenSetupCallback);

        UiFactory setupUiFactory = getUi();
        ActionHandler setupChecklistCallback = new ActionHandler(4, this);
        setupPanel = new SetupController(setupUiFactory, setupChecklistCallback);

        // The live status bar is built once here; showMainLayout and showSetupStep detach and
        // reattach it.
        LinearLayout statusBar = new LinearLayout(this);
        statusBar.setGravity(16);
        statusBar.setBackground(getUi().createRoundedDrawable(-2493029, 100, 0));
        statusBar.setPadding(getUi().dp(18), getUi().dp(6), getUi().dp(6), getUi().dp(6));

        View statusDot = new View(statusBar.getContext());
        statusDot.setBackground(UiFactory.createCircleDrawable(bgDark));

        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(getUi().dp(8), getUi().dp(8));
        statusBar.addView(statusDot, dotLp);

        TextView statusLabel = getUi().createText("Je scherm staat op de tv", 14.0F, bgDark, 600);
        statusLabel.setPadding(getUi().dp(10), 0, 0, 0);

        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(0, -2, 1.0F);
        statusBar.addView(statusLabel, labelLp);

        ActivityActions stopCastCallback = new ActivityActions(15, this);
        TextView stopBtn = getUi().createButton("Stoppen", bgDark, -2493029, false, stopCastCallback);
        statusBar.addView(stopBtn);

        liveBar = statusBar;

        SharedPreferences prefs1 = getPrefs();
        boolean isOnboarded = prefs1.getBoolean("onboarded", false);
        // Onboarded users go straight to the main layout; everyone else starts at setup step 1.
        if (isOnboarded) {
            showMainLayout();
        } else {
            showSetupStep(1);
        }

        // Posting notifications needs a runtime permission from API 33 on; it is requested with
        // code 2, which onRequestPermissionsResult does not handle.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            String permission = "android.permission.POST_NOTIFICATIONS";
            int result = checkSelfPermission(permission);
            if (result != 0) {
                String[] perms = new String[]{permission};
                int code = 2;
                requestPermissions(perms, code);
            }
        }
    }

    /**
     * While connected and with "volume-keys" on (default true), volume up (24) and down (25) are
     * forwarded to the TV; returning true consumes the key, so the phone's own volume does not
     * change.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        ConnectionManager cm = remote;
        if (cm.state == ConnectionState.CONNECTED) {
            SharedPreferences prefs = getPrefs();
            boolean volumeKeysEnabled = prefs.getBoolean("volume-keys", true);
            if (volumeKeysEnabled && (keyCode == 24 || keyCode == 25)) {
                cm.send(new FieldWriter(keyCode, 3));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes onResume: clears the CastService server hook, stops the cast panel ticker, removes
     * every queued runnable on mainHandler including the scan timers, and stops discovery.
     */
    @Override
    public final void onPause() {
        CastService.currentServer = null;
        CastPanel cp = castPanel;
        cp.handler.removeCallbacks(cp.tickRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        if (discovering) {
            Map<String, NsdDiscoveryListener> map = (Map<String, NsdDiscoveryListener>) discoveryListeners;
            for (NsdDiscoveryListener listener : map.values()) {
                // stopServiceDiscovery throws for a listener that is not registered; that failure
                // is swallowed so the other listener is still stopped.
                try {
                    NsdManager mgr = (NsdManager) nsdManagerLazy.getValue();
                    mgr.stopServiceDiscovery(listener);
                } catch (Throwable ignored) {
                }
            }
        }
        // Cleared even when a stop failed, so the next onResume registers again.
        discovering = false;
        super.onPause();
    }

    /**
     * Request code 3 leads to the system screen-capture consent screen when a cast is pending; its
     * result comes back to onActivityResult with request code 1.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            Pair pending = pendingCast;
            if (pending != null) {
                MediaProjectionManager mpm = getSystemService(MediaProjectionManager.class);
                Intent consentIntent = mpm.createScreenCaptureIntent();
                startActivityForResult(consentIntent, 1);
            }
        }
    }

    /**
     * Registers with CastService, refreshes the cast panel and starts its ticker, hooks up update
     * notifications, starts discovery if it is not running, and schedules scan callbacks at 2.5 s
     * and 6 s, which onPause cancels.
     */
    @Override
    public final void onResume() {
        super.onResume();
        CastService.currentServer = new ActionHandler(1, this);
        CastPanel cp = castPanel;
        // statusKey is emptied before refresh.
        cp.statusKey = "";
        cp.refresh();
        cp.rebuildList();
        Handler handler = cp.handler;
        Runnable runnable = cp.tickRunnable;
        handler.post(runnable);
        updateLiveBar();
        ActivityActions updateListener = new ActivityActions(12, this);
        UpdateManager.listener = updateListener;
        ActionHandler updateCallback = new ActionHandler(2, this);
        UpdateManager.callback = updateCallback;
        UpdateManager.checkForUpdate(this, false);
        if (!discovering) {
            Map<String, NsdDiscoveryListener> map = (Map<String, NsdDiscoveryListener>) discoveryListeners;
            Set<Map.Entry<String, NsdDiscoveryListener>> entrySet = map.entrySet();
            for (Map.Entry<String, NsdDiscoveryListener> entry : entrySet) {
                String key = entry.getKey();
                NsdDiscoveryListener listener = entry.getValue();
                try {
                    NsdManager mgr = (NsdManager) nsdManagerLazy.getValue();
                    // Protocol 1 is NsdManager.PROTOCOL_DNS_SD; a failing registration is ignored
                    // so the other service type is still tried.
                    mgr.discoverServices(key, 1, listener);
                } catch (Throwable ignored) {
                }
            }
            // Set after the loop even if a registration threw, which keeps onResume from
            // registering again until onPause clears it.
            discovering = true;
        }
        TextView footer = castPanel.footerText;
        footer.setVisibility(0);
        RemotePanel rp = remotePanel;
        rp.setScanning(true);
        Handler handler2 = mainHandler;
        ScanRunnable scanRunnable = new ScanRunnable(0, this);
        handler2.postDelayed(scanRunnable, 6000L);
        ScanRunnable autoConnectRunnable = new ScanRunnable(3, this);
        handler2.postDelayed(autoConnectRunnable, 2500L);
    }

    /**
     * Reconnects to the saved host whenever the activity becomes visible again; onStop tears the
     * connection down.
     */
    @Override
    public final void onStart() {
        super.onStart();
        String host = getHost();
        if (host != null) {
            remote.connect(host);
        }
    }

    /**
     * Disconnects the socket connection, then queues a task on the connection manager's executor,
     * before the activity stops.
     */
    @Override
    public final void onStop() {
        SocketConnection sc = (SocketConnection) connectionLazy.getValue();
        sc.disconnect();
        ConnectionManager cm = remote;
        TaskRunnable submit = new TaskRunnable(cm, 0);
        cm.executor.execute(submit);
        super.onStop();
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so a
     * getHost call right after returns the new host.
     */
    public final void saveHost(String host) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("host", host).apply();
    }

    /**
     * Persists the tab, restyles the tab buttons, and shows either remoteArea (index 0) or
     * scrollArea with only the matching panel visible. Example: index 3 hides remoteArea, shows
     * scrollArea, hides cast and settings, shows apps and refreshes it if no refresh was requested
     * before.
     */
    public final void selectTab(int index) {
        tab = index;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("tab", index).apply();
        int tabInactive = -10655901;
        Iterator it = tabButtons.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            View button = (View) pair.getFirst();
            // Selection compares the index stored in the pair, not the button's position in the
            // bar.
            boolean selected = ((Number) pair.getSecond()).intValue() == index;
            ImageView icon = iconViews.get(button);
            if (icon != null) {
                // A selected icon gets a pill background; an unselected one gets a null
                // background.
                GradientDrawable pill = selected ? getUi().createRoundedDrawable(534377883, 100, 0) : null;
                icon.setBackground(pill);
                ColorStateList tintList = ColorStateList.valueOf(selected ? -2493029 : tabInactive);
                icon.setImageTintList(tintList);
            }
            TextView label = labelViews.get(button);
            if (label != null) {
                int color = selected ? -855057 : tabInactive;
                label.setTextColor(color);
            }
        }
        remoteArea.setVisibility(index == 0 ? 0 : 8);
        scrollArea.setVisibility(index == 0 ? 8 : 0);
        // The remote panel stays visible itself; the visibility of remoteArea decides whether it
        // shows.
        remotePanel.rootLayout.setVisibility(0);
        // Resets scrolling so each non-remote tab opens at the top.
        scrollArea.scrollTo(0, 0);
        castPanel.rootLayout.setVisibility(index == 1 ? 0 : 8);
        settingsPanel.root.setVisibility(index == 2 ? 0 : 8);
        if (index == 2) {
            // Settings are refreshed on every visit so they reflect the current host and update
            // state.
            settingsPanel.refresh();
        }
        appsPanel.root.setVisibility(index != 3 ? 8 : 0);
        if (index == 3) {
            TvAppLauncher apps = appsPanel;
            if (!apps.refreshRequested) {
                apps.refresh();
            }
        }
        updateLiveBar();
    }

    /**
     * Builds the main layout from panels that may already sit in the setup layout, so each is
     * first detached; adding a view that still has a parent throws IllegalStateException.
     */
    public final void showMainLayout() {
        // Detach all panels from any previous layout before re-parenting them
        for (View view : (List<View>) ArrayOps.listOf(new View[]{liveBar, remotePanel.rootLayout, castPanel.rootLayout,
                setupPanel.root, appsPanel.root, settingsPanel.root, startPanel.root})) {
            ViewParent parentObj = view.getParent();
            if (parentObj instanceof ViewGroup) {
                ((ViewGroup) parentObj).removeView(view);
            }
        }

        // Clears the setup listener and hides the setupPanel.screenLazy view, undoing what step 1
        // of the setup flow set.
        SetupController setupCtrl = setupPanel;
        setupCtrl.listener = null;
        LinearLayout hideLayout = (LinearLayout) setupCtrl.screenLazy.getValue();
        hideLayout.setVisibility(8);

        // build main root layout
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        root.setPadding(getUi().dp(20), getUi().dp(8), getUi().dp(20), getUi().dp(18));
        root.addView(liveBar, UiFactory.createMarginParams(getUi(), 0, 12, 0, 5));
        // Height 0 with weight 1 makes the remote panel fill what the live bar leaves.
        root.addView(remotePanel.rootLayout, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        remoteArea = root;

        // scroll view for the other panels
        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout panelStack = new LinearLayout(scrollView.getContext());
        panelStack.setOrientation(1);
        panelStack.setPadding(getUi().dp(20), getUi().dp(8), getUi().dp(20), getUi().dp(20));
        panelStack.addView(appsPanel.root);
        panelStack.addView(castPanel.rootLayout);
        panelStack.addView(settingsPanel.root);
        scrollView.addView(panelStack);
        scrollArea = scrollView;

        // cast overlay panel
        LinearLayout castOverlayPanel = new LinearLayout(this);
        castOverlayPanel.setOrientation(1);
        castOverlayPanel.setBackgroundColor(-16052722);
        // Clickable so the overlay consumes touches and taps do not reach the main column
        // underneath it.
        castOverlayPanel.setClickable(true);
        castOverlayPanel.setVisibility(8);

        LinearLayout headerRow = new LinearLayout(castOverlayPanel.getContext());
        headerRow.setGravity(16);
        headerRow.setPadding(getUi().dp(16), getUi().dp(12), getUi().dp(20), getUi().dp(4));
        ActivityActions closeCallback = new ActivityActions(25, this);
        headerRow.addView(UiFactory.createIconButton(getUi(), R.drawable.ic_close, "Sluiten", 44, 0, 0, false, closeCallback, 56));
        TextView titleText = getUi().createText("Sara op een tv zetten", 17.0F, -855057, 650);
        titleText.setPadding(getUi().dp(14), 0, 0, 0);
        headerRow.addView(titleText);
        castOverlayPanel.addView(headerRow);

        ScrollView overlayScroll = new ScrollView(castOverlayPanel.getContext());
        overlayScroll.setVerticalScrollBarEnabled(false);
        // Kept in a field so showCastSetup can scroll it back to the top.
        castScroll = overlayScroll;
        LinearLayout overlayStack = new LinearLayout(overlayScroll.getContext());
        overlayStack.setOrientation(1);
        overlayStack.setPadding(getUi().dp(20), getUi().dp(8), getUi().dp(20), getUi().dp(24));
        overlayStack.addView(setupPanel.root);
        overlayScroll.addView(overlayStack);
        castOverlayPanel.addView(overlayScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        castOverlay = castOverlayPanel;

        // start overlay panel
        LinearLayout startContent = startPanel.root;
        ActivityActions closeStartCallback = new ActivityActions(13, this);
        LinearLayout startOverlayPanel = new LinearLayout(this);
        startOverlayPanel.setOrientation(1);
        startOverlayPanel.setBackgroundColor(-16052722);
        startOverlayPanel.setClickable(true);
        startOverlayPanel.setVisibility(8);

        LinearLayout startHeader = new LinearLayout(startOverlayPanel.getContext());
        startHeader.setGravity(16);
        startHeader.setPadding(getUi().dp(16), getUi().dp(12), getUi().dp(20), getUi().dp(4));
        startHeader.addView(UiFactory.createIconButton(getUi(), R.drawable.ic_close, "Sluiten", 44, 0, 0, false,
                new ServiceSupplier(closeStartCallback, 3), 56));
        TextView startTitle = getUi().createText("Start inrichten", 17.0F, -855057, 650);
        startTitle.setPadding(getUi().dp(14), 0, 0, 0);
        startHeader.addView(startTitle);
        startOverlayPanel.addView(startHeader);

        ScrollView startScroll = new ScrollView(startOverlayPanel.getContext());
        startScroll.setVerticalScrollBarEnabled(false);
        LinearLayout startScrollStack = new LinearLayout(startScroll.getContext());
        startScrollStack.setOrientation(1);
        startScrollStack.setPadding(getUi().dp(20), getUi().dp(8), getUi().dp(20), getUi().dp(24));
        startScrollStack.addView(startContent);
        startScroll.addView(startScrollStack);
        startOverlayPanel.addView(startScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        startOverlay = startOverlayPanel;

        // root frame
        FrameLayout rootFrame = new FrameLayout(this);
        rootFrame.setFitsSystemWindows(true);
        rootFrame.setBackgroundColor(-16052722);

        LinearLayout mainColumn = new LinearLayout(rootFrame.getContext());
        mainColumn.setOrientation(1);

        LinearLayout headerArea = new LinearLayout(this);
        headerArea.setGravity(16);
        headerArea.setPadding(getUi().dp(20), getUi().dp(12), getUi().dp(16), getUi().dp(4));

        LinearLayout castDotLayout = new LinearLayout(headerArea.getContext());
        castDotLayout.setOrientation(1);
        castDotLayout.setClickable(true);
        castDotLayout.setOnClickListener(new ClickDispatcher(this, 1));

        LinearLayout titleRow = new LinearLayout(castDotLayout.getContext());
        titleRow.setGravity(16);
        // The title starts with tvName's current value.
        TextView titleViewRef = getUi().createText(tvName(), 22.0F, -855057, 700);
        titleViewRef.setLetterSpacing(-0.02F);
        titleViewRef.setSingleLine(true);
        TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
        titleViewRef.setEllipsize(end);
        titleView = titleViewRef;
        titleRow.addView(titleViewRef);

        View chevView = getUi().createImage(R.drawable.ic_chev_down, -7498094, 22);
        chevView.setPadding(getUi().dp(2), 0, 0, 0);
        titleRow.addView(chevView);
        castDotLayout.addView(titleRow);

        LinearLayout subtitleRow = new LinearLayout(castDotLayout.getContext());
        subtitleRow.setGravity(16);
        View dotAccent = new View(subtitleRow.getContext());
        castDot = dotAccent;
        LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(getUi().dp(7), getUi().dp(7));
        dotLp.setMarginEnd(getUi().dp(7));
        subtitleRow.addView(dotAccent, dotLp);

        TextView subtitleViewRef = getUi().createText("", 13.0F, -7498094, 500);
        subtitleViewRef.setSingleLine(true);
        subtitleViewRef.setEllipsize(end);
        subtitleView = subtitleViewRef;
        subtitleRow.addView(subtitleViewRef);
        castDotLayout.addView(subtitleRow, UiFactory.createMarginParams(getUi(), 2, 0, 0, 6));

        headerArea.addView(castDotLayout, new LinearLayout.LayoutParams(0, -2, 1.0F));

        ActivityActions powerCallback = new ActivityActions(24, this);
        headerArea.addView(UiFactory.createIconButton(getUi(), R.drawable.ic_power, "Tv aan/uit", 44, -28796, 0, false, powerCallback, 48));
        mainColumn.addView(headerArea);

        // update banner
        LinearLayout updateBannerRow = new LinearLayout(this);
        updateBannerRow.setGravity(16);
        updateBannerRow.setBackground(getUi().createRoundedDrawable(-15394279, 100, -2493029));
        updateBannerRow.setPadding(getUi().dp(18), getUi().dp(6), getUi().dp(6), getUi().dp(6));
        TextView updateMsgText = getUi().createText("", 14.0F, -855057, 600);
        updateText = updateMsgText;
        updateBannerRow.addView(updateMsgText, new LinearLayout.LayoutParams(0, -2, 1.0F));
        ActivityActions updateCallback = new ActivityActions(17, this);
        updateBannerRow.addView(getUi().createButton("Bijwerken", -2493029, -16052722, false, updateCallback));
        updateBannerRow.setVisibility(8);
        updateBar = updateBannerRow;

        ViewGroup.MarginLayoutParams bannerLp = UiFactory.createMarginParams(getUi(), 8, 0, 0, 6);
        bannerLp.setMarginStart(getUi().dp(20));
        bannerLp.setMarginEnd(getUi().dp(20));
        mainColumn.addView(updateBannerRow, bannerLp);

        // Both areas fill the same frame; selectTab makes exactly one of them visible.
        FrameLayout contentFrame = new FrameLayout(mainColumn.getContext());
        contentFrame.addView(remoteArea, new FrameLayout.LayoutParams(-1, -1));
        contentFrame.addView(scrollArea, new FrameLayout.LayoutParams(-1, -1));
        mainColumn.addView(contentFrame, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        View divider = new View(mainColumn.getContext());
        divider.setBackgroundColor(285212671);
        mainColumn.addView(divider, new LinearLayout.LayoutParams(-1, 1));

        // bottom tab bar
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setBackgroundColor(-16052722);
        tabBar.setPadding(getUi().dp(8), getUi().dp(8), getUi().dp(8), getUi().dp(10));

        LinearLayout remoteTab = createTabButton("Bediening", R.drawable.ic_remote, new ActivityActions(19, this));
        LinearLayout appsTab = createTabButton("Apps", R.drawable.ic_apps, new ActivityActions(21, this));
        LinearLayout castTab = createTabButton("Casten", R.drawable.ic_cast, new ActivityActions(22, this));
        LinearLayout settingsTab = createTabButton("Instellen", R.drawable.ic_setup, new ActivityActions(23, this));

        // The bar shows remote, apps, cast, settings from left to right, while the indices are 0,
        // 3, 1, 2.
        Pair[] tabPairs = new Pair[]{
                new Pair(remoteTab, 0),
                new Pair(appsTab, 3),
                new Pair(castTab, 1),
                new Pair(settingsTab, 2)
        };
        tabButtons = ArrayOps.listOf(tabPairs);

        Iterator tabIter = tabButtons.iterator();
        while (tabIter.hasNext()) {
            View tabView = (View) ((Pair) tabIter.next()).getFirst();
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, -2, 1.0F));
        }

        mainColumn.addView(tabBar);

        rootFrame.addView(mainColumn, new FrameLayout.LayoutParams(-1, -1));
        rootFrame.addView(castOverlay, new FrameLayout.LayoutParams(-1, -1));
        rootFrame.addView(startOverlay, new FrameLayout.LayoutParams(-1, -1));

        // Replaces whatever content was set before, for example the setup page.
        setContentView(rootFrame);

        remotePanel.showState(remote.state);

        SharedPreferences prefs = getPrefs();
        // Restores the last selected tab, defaulting to 0.
        int tabIndex = prefs.getInt("tab", 0);
        selectTab(tabIndex);

        // Shows or hides the update banner from the cached update.
        updateUpdateBanner();
    }

    /**
     * Builds setup page 1 or 2: step 1 puts setupPanel in a scroll view and sets its listener;
     * step 2 embeds the remote panel and clears the listener. Only the four views used here are
     * detached first.
     */
    public final void showSetupStep(int step) {
        for (View view : (List<View>) ArrayOps.listOf(new View[]{liveBar, remotePanel.rootLayout, castPanel.rootLayout, setupPanel.root})) {
            ViewParent parentObj = view.getParent();
            if (parentObj instanceof ViewGroup) {
                ((ViewGroup) parentObj).removeView(view);
            }
        }

        remotePanel.rootLayout.setVisibility(0);
        setupPanel.root.setVisibility(0);

        // step caption and title
        LinearLayout innerPage = new LinearLayout(this);
        innerPage.setOrientation(1);
        // The caption embeds the step number, for example "STAP 2 VAN 2".
        innerPage.addView(getUi().createCaption("SNELLE INSTALLATIE \u00b7 STAP " + step + " VAN 2"));

        String titleText = step == 1 ? "Sara TV op je tv" : "Afstandsbediening koppelen";
        TextView stepTitle = getUi().createText(titleText, 22.0F, -855057, 700);
        innerPage.addView(stepTitle, UiFactory.createMarginParams(getUi(), 6, 0, 0, 6));

        String btnLabel = step == 1 ? "Sara staat al op mijn tv" : "Klaar";
        // The button's action gets the step number, so one callback type handles both pages.
        DeferredAction btnCallback = new DeferredAction(step, this);
        TextView actionBtn = getUi().createButton(btnLabel, -14274772, -855057, false, btnCallback);

        ViewGroup scrollContent;
        if (step == 1) {
            setupPanel.listener = new ActivityActions(16, this);

            ScrollView stepScrollView = new ScrollView(this);
            scrollContent = stepScrollView;
            LinearLayout stepScrollInner = new LinearLayout(stepScrollView.getContext());
            stepScrollInner.setOrientation(1);
            stepScrollInner.addView(setupPanel.root);
            stepScrollView.addView(stepScrollInner);
        } else {
            setupPanel.listener = null;
            scrollContent = remotePanel.rootLayout;
        }

        // The same setupPanel.screenLazy view that showMainLayout hides stays hidden on both setup
        // pages.
        LinearLayout autoConnectCard = (LinearLayout) setupPanel.screenLazy.getValue();
        autoConnectCard.setVisibility(8);

        FrameLayout outerPage = new FrameLayout(this);
        outerPage.setFitsSystemWindows(true);
        outerPage.setBackgroundColor(-16052722);
        LinearLayout column = new LinearLayout(outerPage.getContext());
        column.setOrientation(1);
        column.setPadding(getUi().dp(20), getUi().dp(16), getUi().dp(20), getUi().dp(16));
        column.addView(innerPage);
        // Height 0 with weight 1 lets the content fill the space between caption and button.
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        contentLp.topMargin = getUi().dp(16);
        column.addView(scrollContent, contentLp);
        column.addView(actionBtn, UiFactory.createMarginParams(getUi(), 12, 0, 0, 6));
        outerPage.addView(column, new FrameLayout.LayoutParams(-1, -1));
        setContentView(outerPage);
    }

    /**
     * Builds a bottom-sheet dialog listing the saved host first, then hostNames keys, then
     * dismissedHosts, deduplicated by a LinkedHashSet that keeps first positions. Example: saved
     * "B", hostNames {A, B}, dismissed {C} gives rows B, A, C. With no rows it shows a search
     * status and starts discovery if none is running.
     */
    public final void showTvSheet() {
        Dialog dialog = new Dialog(this);
        tvDialog = dialog;
        LinearLayout dialogRoot = new LinearLayout(this);
        dialogRoot.setOrientation(1);

        GradientDrawable bgDrawable = getUi().createRoundedDrawable(-15394279, 30, 0);
        dialogRoot.setBackground(bgDrawable);
        dialogRoot.setPadding(getUi().dp(18), getUi().dp(10), getUi().dp(18), getUi().dp(18));

        // drag handle
        View handleView = new View(dialogRoot.getContext());
        GradientDrawable handleDrawable = getUi().createRoundedDrawable(-14274772, 4, 0);
        handleView.setBackground(handleDrawable);
        LinearLayout.LayoutParams handleLp = new LinearLayout.LayoutParams(getUi().dp(36), getUi().dp(4));
        handleLp.gravity = 1;
        handleLp.bottomMargin = getUi().dp(16);
        dialogRoot.addView(handleView, handleLp);

        TextView titleText = getUi().createText("Kies een tv", 20.0F, -855057, 700);
        dialogRoot.addView(titleText);

        String currentHost = getHost();
        List scannedHosts = currentHost != null ? StdlibFunctions.listOf(currentHost) : EmptyItemList.INSTANCE;
        Set<String> deviceNames = hostNames.keySet();
        List filtered = Joiner.toList(new LinkedHashSet<>(Joiner.plus(Joiner.plus(scannedHosts, deviceNames), dismissedHosts)));

        if (!filtered.isEmpty()) {
            ArrayList rowList = new ArrayList<>(CollectionOps.sizeOrDefault(filtered));
            for (String host : (List<String>) filtered) {
                // The check mark appears only on the saved host, and only while connected.
                boolean isConnected = host.equals(getHost()) && remote.state == ConnectionState.CONNECTED;
                UiFactory ui = getUi();
                String deviceName = hostNames.get(host);
                // Hosts without a stored name are shown as "Tv".
                if (deviceName == null) {
                    deviceName = "Tv";
                }
                View rightView = isConnected
                        ? getUi().createImage(R.drawable.ic_check, -2493029, 20)
                        : new View(dialogRoot.getContext());
                // Each row connects through its own task, which gets the dialog, this activity and
                // that host.
                DeviceConnectTask connectTask = new DeviceConnectTask(dialog, this, host);
                LinearLayout row = UiFactory.createSettingsRow(ui, R.drawable.ic_tv, deviceName, host, rightView, connectTask, 16);
                rowList.add(row);
            }
            UiFactory ui2 = getUi();
            LinearLayout[] rowArray = (LinearLayout[]) rowList.toArray(new LinearLayout[0]);
            View cardView = ui2.createCard(Arrays.copyOf(rowArray, rowArray.length));
            cardView.setBackground(getUi().createRoundedDrawable(-14867422, 22, 0));
            dialogRoot.addView(cardView, UiFactory.createMarginParams(getUi(), 14, 0, 0, 6));
        } else {
            String statusText = getDiscoveryState().searching
                    ? "Zoeken naar tv's op dit wifi-netwerk\u2026"
                    : "Nog geen tv gevonden op dit wifi-netwerk.";
            TextView statusTextView = getUi().createText(statusText, 15.0F, -7498094, 400);
            dialogRoot.addView(statusTextView, UiFactory.createMarginParams(getUi(), 8, 0, 0, 6));
            // Avoids restarting discovery while the discovery state reports a search already
            // running.
            if (!getDiscoveryState().searching) {
                startDiscovery();
            }
        }

        DialogActions addCallback = new DialogActions(dialog, this, 0);
        TextView addBtn = getUi().createButton("Tv toevoegen", -14274772, -855057, true, addCallback);
        dialogRoot.addView(addBtn, UiFactory.createMarginParams(getUi(), 16, 0, 0, 6));

        // With a host saved the sheet offers disconnect; without one it offers a new search.
        if (getHost() != null) {
            DialogActions disconnectCallback = new DialogActions(dialog, this, 1);
            TextView disconnectBtn = getUi().createButton("Verbreken", -14274772, -28796, true, disconnectCallback);
            dialogRoot.addView(disconnectBtn, UiFactory.createMarginParams(getUi(), 10, 0, 0, 6));
        } else {
            DialogActions rescanCallback = new DialogActions(dialog, this, 2);
            TextView rescanBtn = getUi().createButton("Opnieuw zoeken", -2493029, -16052722, true, rescanCallback);
            dialogRoot.addView(rescanBtn, UiFactory.createMarginParams(getUi(), 10, 0, 0, 6));
        }

        FrameLayout dialogFrame = new FrameLayout(this);
        dialogFrame.setPadding(getUi().dp(8), 0, getUi().dp(8), getUi().dp(8));
        dialogFrame.addView(dialogRoot);
        dialog.setContentView(dialogFrame);

        // getWindow can be null; otherwise the window gets a transparent background so the rounded
        // drawable shows, full width, bottom gravity (80), and a 0.7 dim behind it.
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.setLayout(-1, -2);
            win.setGravity(80);
            win.setWindowAnimations(android.R.style.Animation_InputMethod);
            win.setDimAmount(0.7F);
        }
        dialog.show();
    }

    /**
     * On the first call the original listeners are registered. On later calls the old ones are
     * stopped and replaced. Either way the panel shows scanning and the two delayed scan runnables
     * are posted.
     */
    public final void startDiscovery() {
        Map<String, NsdDiscoveryListener> listeners = (Map<String, NsdDiscoveryListener>) discoveryListeners;
        // Existing listeners are stopped first. A failed stop is ignored. The stop finishes later,
        // and discoverServices rejects a listener until it has, so the restart takes fresh ones.
        if (this.discovering) {
            Collection<NsdDiscoveryListener> values = listeners.values();
            for (NsdDiscoveryListener listener : values) {
                try {
                    NsdManager nsdManager = (NsdManager) nsdManagerLazy.getValue();
                    nsdManager.stopServiceDiscovery(listener);
                } catch (Throwable ignored) {
                }
            }
        }

        Set<Map.Entry<String, NsdDiscoveryListener>> entrySet = listeners.entrySet();
        for (Map.Entry<String, NsdDiscoveryListener> entry : entrySet) {
            String key = entry.getKey();
            NsdDiscoveryListener listener = entry.getValue();
            // Replacement happens only when discovery was already running; on a first start the
            // listeners created in the constructor are used.
            if (this.discovering) {
                listener = new NsdDiscoveryListener(this);
                entry.setValue(listener);
            }
            try {
                NsdManager nsdManager = (NsdManager) nsdManagerLazy.getValue();
                nsdManager.discoverServices(key, 1, listener);
            } catch (Throwable ignored) {
            }
        }

        discovering = true;

        RemotePanel panel = remotePanel;
        panel.setScanning(true);

        Handler handler = mainHandler;
        ScanRunnable stopScan = new ScanRunnable(2, this);
        // Posts at 6 s and 2.5 s; earlier posts are not removed, so repeated calls can queue
        // several of each.
        handler.postDelayed(stopScan, 6000L);
        ScanRunnable autoConnect = new ScanRunnable(3, this);
        handler.postDelayed(autoConnect, 2500L);
    }

    /**
     * Makes a vertical icon-and-label button and records both child views under the button, so
     * selectTab can restyle them without searching the hierarchy.
     */
    public final LinearLayout createTabButton(String text, int icon, Function0 callback) {
        LinearLayout tabBtn = new LinearLayout(this);
        tabBtn.setOrientation(1);
        tabBtn.setGravity(1);
        tabBtn.setClickable(true);
        tabBtn.setOnClickListener(new ClickRouter(this, callback, 0));

        ImageView iconView = new ImageView(tabBtn.getContext());
        iconView.setImageResource(icon);
        iconView.setPadding(getUi().dp(17), getUi().dp(4), getUi().dp(17), getUi().dp(4));

        TextView tabLabel = getUi().createText(text, 11.5F, -10655901, 600);
        tabLabel.setGravity(17);

        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(getUi().dp(56), getUi().dp(30));
        tabBtn.addView(iconView, iconLp);
        tabBtn.addView(tabLabel, UiFactory.createMarginParams(getUi(), 3, 0, -2, 2));

        iconViews.put(tabBtn, iconView);
        labelViews.put(tabBtn, tabLabel);

        return tabBtn;
    }

    public final void updateLiveBar() {
        // The bar is only shown on the remote tab while the screen is being cast
        int visibility = 8;
        // Example: on tab 1 the bar stays hidden whatever the cast status; on tab 0 it shows only
        // when CastService.statusText starts with "Je scherm".
        if (tab == 0) {
            String text = CastService.statusText;
            if (StringsJvm.startsWith(text, "Je scherm")) {
                visibility = 0;
            }
        }
        liveBar.setVisibility(visibility);
    }

    /**
     * Shows the banner with the version name when an update is cached and hides it otherwise;
     * updateBar and updateText are null until showMainLayout, and settingsPanel until onCreate
     * builds it.
     */
    public final void updateUpdateBanner() {
        UpdateInfo cached = UpdateManager.cachedUpdate;

        View banner = updateBar;
        if (banner != null) {
            banner.setVisibility(cached != null ? 0 : 8);
        }

        // When the update goes away the text is left as is; only the banner's visibility changes.
        if (cached != null) {
            TextView text = updateText;
            if (text != null) {
                text.setText("Update " + cached.versionName + " beschikbaar");
            }
        }

        MainScreen panel = settingsPanel;
        if (panel != null) {
            panel.refresh();
        }
    }

    /**
     * Returns the saved host's stored name; a saved host without a name gives "Je tv", and no
     * saved host gives "Geen tv".
     */
    public final String tvName() {
        String host = getHost();
        String name;
        if (host != null) {
            name = hostNames.get(host);
            if (name != null) {
                return name;
            }
        }
        if (getHost() == null) {
            name = "Geen tv";
        } else {
            name = "Je tv";
        }
        return name;
    }
}
