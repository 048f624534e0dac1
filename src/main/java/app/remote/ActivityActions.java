/*
 * Turns MainActivity operations into Kotlin function objects. invoke() handles the no-argument
 * actions: reconnecting, disconnecting, switching tabs, picking an image, starting a subnet scan,
 * stopping the cast service, and building or fetching objects such as UiFactory, SocketConnection,
 * NsdManager or the preferences file. invoke(Object, Object) handles the two-argument keyboard
 * request and title-bar status updates. Every branch works directly on the activity's fields and
 * preferences. A branch that reads remotePanel, remote, startPanel or castPanel throws an
 * uninitialized-property exception if that field is not yet set.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.text.StringOps;

import online.zenberix.remote.CastService;
import online.zenberix.remote.MainActivity;
import kotlin.Unit;

/**
 * One callback object for many activity actions: the constructor's action code picks the branch in
 * invoke() or invoke(Object, Object), so each code must keep its meaning wherever it is created
 * (for example, 18 is the scan-finished callback passed in by ScanRunnable).
 */
public final class ActivityActions implements Function0, Function2 {

	/**
	 * Chooses the branch. In invoke(), codes 1 and 26 and any unlisted code share the disconnect
	 * branch. In invoke(Object, Object), only 1 has its own branch, and every other code updates
	 * the title bar.
	 */
	public final int action;

	public final MainActivity activity;

	public ActivityActions(int i, MainActivity mainActivity) {
		this.action = i;
		this.activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		switch (this.action) {
			// Reconnect: clears the stored "disconnected" flag and the panel's disconnected look
			// before discovery is started again.
			case 0: {
				final MainActivity mainActivity = this.activity;
				mainActivity.getPrefs().edit().putBoolean("disconnected", false).apply();
				RemotePanel remotePanel = mainActivity.remotePanel;
				if (remotePanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				remotePanel.setDisconnected(false);
				mainActivity.startDiscovery();
				return Unit.INSTANCE;
			}
			// Disconnect: queues TaskRunnable on the connection's executor, so it runs off the
			// calling thread, then closes the socket connection, forgets the saved host and stores
			// the flag. DialogActions action 1 performs the same steps, so keep the two in step.
			case 1:
			case 26:
			default: {
				final MainActivity ma = this.activity;
				ConnectionManager connection = ma.remote;
				if (connection == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remote");
					throw null;
				}
				TaskRunnable tr = new TaskRunnable(connection, 0);
				connection.executor.execute(tr);
				((SocketConnection) ma.connectionLazy.getValue()).disconnect();
				ma.saveHost(null);
				ma.getPrefs().edit().putBoolean("disconnected", true).apply();
				RemotePanel rp = ma.remotePanel;
				if (rp == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				rp.setDisconnected(true);
				return Unit.INSTANCE;
			}
			case 2: {
				RemotePanel remotePanel = this.activity.remotePanel;
				if (remotePanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				// keyboardRequested is cleared before refreshKeyboard, so the refresh sees that
				// the keyboard is no longer wanted.
				remotePanel.keyboardRequested = false;
				remotePanel.refreshKeyboard();
				return Unit.INSTANCE;
			}
			case 3: {
				// Cases 3 and 28 both return the activity's current host.
				return this.activity.getHost();
			}
			case 4: {
				RemotePanel remotePanel = this.activity.remotePanel;
				if (remotePanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				return remotePanel.textField.getText().toString();
			}
			case 5: {
				this.activity.showCastSetup();
				return Unit.INSTANCE;
			}
			case 6: {
				return new UiFactory(this.activity);
			}
			case 7: {
				// Mode 0 is MODE_PRIVATE. The file name must match the one read for
				// "auto-keyboard" in invoke(Object, Object).
				return this.activity.getSharedPreferences("sara-remote", 0);
			}
			case 8: {
				return new SocketConnection(this.activity);
			}
			case 9: {
				return (NsdManager) this.activity.getSystemService(NsdManager.class);
			}
			// The scroll is posted rather than run directly, so it happens on a later pass of the
			// UI thread, after showCastSetup has returned.
			case 10: {
				final MainActivity mainActivity = this.activity;
				mainActivity.showCastSetup();
				View cs = mainActivity.castScroll;
				
				if (cs != null) {
					cs.post(new ScanRunnable(1, mainActivity));
				}
				return Unit.INSTANCE;
			}
			case 11: {
				return new NetworkProber(this.activity);
			}
			case 12: {
				this.activity.updateUpdateBanner();
				return Unit.INSTANCE;
			}
			case 13: {
				View view = this.activity.startOverlay;
				if (view != null) {
					// 8 is View.GONE, which hides the start overlay.
					view.setVisibility(8);
				}
				return Unit.INSTANCE;
			}
			// Shows the overlay and a status line, renders the start panel unless it is already
			// marked dirty, then runs StartTask mode 2 on the "sara-start" thread to keep its work
			// off the UI thread.
			case 14: {
				MainActivity mainActivity = this.activity;
				View overlay = mainActivity.startOverlay;
				
				if (overlay != null) {
					overlay.setVisibility(0);
				}
				StartPanel stPanel = mainActivity.startPanel;
				if (stPanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("startPanel");
					throw null;
				}
				TextView label = stPanel.clockLabel;
				label.setText("Ophalen van de tv…");
				label.setVisibility(0);
				if (!stPanel.dirty) {
					stPanel.render();
				}
				new Thread((Runnable) new StartTask(stPanel, 2), "sara-start").start();
				return Unit.INSTANCE;
			}
			// Stops CastService by sending it an intent with the STOP action through startService.
			// Case 27 does exactly the same.
			case 15: {
				String str = CastService.TAG;
				Context ctx = this.activity;
				Intrinsics.checkNotNullParameter(ctx, "context");
				Intent intent = new Intent(ctx, CastService.class);
				intent.setAction("online.zenberix.remote.STOP");
				ctx.startService(intent);
				return Unit.INSTANCE;
			}
			case 16: {
				MainActivity mainActivity = this.activity;
				// Waits 1500 ms, then ScanRunnable 4 moves the setup to step 2.
				mainActivity.mainHandler.postDelayed(new ScanRunnable(4, mainActivity), 1500L);
				return Unit.INSTANCE;
			}
			// Without permission to install packages, opens the install settings and changes the
			// banner text so the user taps again. With permission, hands the cached update to
			// BackgroundTask2 mode 12 on the "sara-update" thread, using the application context,
			// which outlives the activity. If no update is cached, nothing happens.
			case 17: {
				UpdateInfo cached = UpdateManager.cachedUpdate;
				MainActivity mainActivity = this.activity;
				Intrinsics.checkNotNullParameter(mainActivity, "ctx");
				if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
					UpdateManager.openInstallSettings(mainActivity);
					TextView banner = mainActivity.updateText;
					if (banner != null) {
						banner.setText("Sta installeren toe en tik opnieuw");
					}
				} else {
					UpdateInfo update = UpdateManager.cachedUpdate;
					if (update != null) {
						Context appCtx = mainActivity.getApplicationContext();
						new Thread((Runnable) new BackgroundTask2(appCtx, update, 12), "sara-update").start();
					}
				}
				return Unit.INSTANCE;
			}
			// Scan-finished callback that ScanRunnable mode 3 calls directly or hands to its
			// finishing thread. It turns the scanning indicator off, hides the cast footer and
			// closes the TV dialog.
			case 18: {
				MainActivity mainActivity = this.activity;
				RemotePanel remotePanel = mainActivity.remotePanel;
				
				if (remotePanel != null) {
					remotePanel.setScanning(false);
					CastPanel castPanel = mainActivity.castPanel;
					if (castPanel != null) {
						castPanel.footerText.setVisibility(8);
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("castPanel");
						throw null;
					}
				} else {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				mainActivity.dismissTvDialog();
				return Unit.INSTANCE;
			}
			// Cases 19, 22, 23 and 21 select tabs 0, 1, 2 and 3.
			case 19: {
				this.activity.selectTab(0);
				return Unit.INSTANCE;
			}
			case 20: {
				final MainActivity mainActivity = this.activity;
				Intent intentImg;
				
				// API 33 and later use the system photo picker action. Older versions fall back to
				// GET_CONTENT filtered to image types.
				if (Build.VERSION.SDK_INT >= 33) {
					intentImg = new Intent("android.provider.action.PICK_IMAGES");
				} else {
					intentImg = new Intent("android.intent.action.GET_CONTENT").setType("image/*");
					Intrinsics.checkNotNullExpressionValue(intentImg, "setType(...)");
				}
				
				// Any failure to start the picker, such as no activity handling the intent, is
				// swallowed, and the tap then does nothing. Request code 4 identifies this result
				// in the activity's result callback.
				try {
					mainActivity.startActivityForResult(intentImg, 4);
				} catch (Throwable th) {
				}
				return Unit.INSTANCE;
			}
			case 21: {
				this.activity.selectTab(3);
				return Unit.INSTANCE;
			}
			case 22: {
				this.activity.selectTab(1);
				return Unit.INSTANCE;
			}
			case 23: {
				this.activity.selectTab(2);
				return Unit.INSTANCE;
			}
			case 24: {
				RemotePanel remotePanel = this.activity.remotePanel;
				if (remotePanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				remotePanel.send(26);
				return Unit.INSTANCE;
			}
			case 25: {
				View overlay = this.activity.castOverlay;
				if (overlay != null) {
					overlay.setVisibility(8);
				}
				return Unit.INSTANCE;
			}
			case 27: {
				String str2 = CastService.TAG;
				Context ctx2 = this.activity;
				Intrinsics.checkNotNullParameter(ctx2, "context");
				Intent intent2 = new Intent(ctx2, CastService.class);
				intent2.setAction("online.zenberix.remote.STOP");
				ctx2.startService(intent2);
				return Unit.INSTANCE;
			}
			case 28: {
				return this.activity.getHost();
			}
		}
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		final MainActivity activity = this.activity;
		switch (this.action) {
			// Keyboard request: obj is the text already entered and obj2 a label for the hint. If
			// the remote area exists, it switches to tab 0. It marks the keyboard as requested
			// and, when the content is visible but the keyboard panel is not, fills the type field
			// and opens the keyboard, unless "auto-keyboard" (default true) is off.
			case 1: {
				final String draft = (String) obj;
				final String secureHint = (String) obj2;
				Intrinsics.checkNotNullParameter(draft, "value");
				Intrinsics.checkNotNullParameter(secureHint, "label");
				View remoteArea = activity.remoteArea;
				if (remoteArea != null && activity.tab != 0) {
					activity.selectTab(0);
				}
				RemotePanel remotePanel = activity.remotePanel;
				if (remotePanel == null) {
					Intrinsics.throwUninitializedPropertyAccessException("remotePanel");
					throw null;
				}
				remotePanel.keyboardRequested = true;
				View panel = remotePanel.keyboardPanel;
				Object hint;
				// While the keyboard panel is hidden, lastText always follows the draft, even when
				// auto-keyboard stops the rest.
				if (panel.getVisibility() != 0) {
					remotePanel.lastText = draft;
				}
				View layout = remotePanel.contentView;
				if (layout.getVisibility() == 0 && panel.getVisibility() != 0) {
					if (remotePanel.ui.context.getSharedPreferences("sara-remote", 0).getBoolean("auto-keyboard", true)) {
						// updatingText is true only around the setText and setSelection calls,
						// marking those edits as coming from this code rather than from typing.
						remotePanel.updatingText = true;
						EditText typeInput = remotePanel.typeField;
						if (typeInput == null) {
							Intrinsics.throwUninitializedPropertyAccessException("typeField");
							throw null;
						}
						typeInput.setText(draft);
						EditText selectInput = remotePanel.typeField;
						if (selectInput == null) {
							Intrinsics.throwUninitializedPropertyAccessException("typeField");
							throw null;
						}
						// Puts the cursor at the end: a draft of "abc" gives selection 3.
						selectInput.setSelection(draft.length());
						remotePanel.lastText = draft;
						remotePanel.updatingText = false;
						EditText hintInput = remotePanel.typeField;
						if (hintInput == null) {
							Intrinsics.throwUninitializedPropertyAccessException("typeField");
							throw null;
						}
						// A blank label falls back to the default hint text. Any other label is
						// shown as the hint.
						if (StringOps.isBlank(secureHint)) {
							hint = "Typ hier, het verschijnt meteen op de tv";
						} else {
							hint = secureHint;
						}
						hintInput.setHint((CharSequence) hint);
						if (panel.getVisibility() != 0) {
							remotePanel.showKeyboard();
						}
					}
				}
				return Unit.INSTANCE;
			}
			// Status update: obj is the dot color passed to createCircleDrawable and obj2 the
			// subtitle. Each view is changed only if it exists, then the settings panel is
			// refreshed if present.
			default: {
				final int dotColor = (Integer) obj;
				final String statusLabel = (String) obj2;
				Intrinsics.checkNotNullParameter(statusLabel, "label");
				TextView tvView = activity.titleView;
				if (tvView != null) {
					tvView.setText(activity.tvName());
				}
				View dot = activity.castDot;
				if (dot != null) {
					activity.getUi().getClass();
					dot.setBackground(UiFactory.createCircleDrawable(dotColor));
				}
				TextView subView = activity.subtitleView;
				if (subView != null) {
					subView.setText(statusLabel);
				}
				MainScreen mainScreen = activity.settingsPanel;
				if (mainScreen != null) {
					mainScreen.refresh();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
