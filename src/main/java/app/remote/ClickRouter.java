/*
 * Click listener whose action decides the work. Action 0 gives haptic feedback through the
 * activity's UiFactory and then runs the Function0 passed as argument. Any other action treats the
 * owner as a StartPanel and the argument as a PresetOption: it shows a status line, stores the
 * preset name under "bg-preset", and applies the preset in the background.
 */
package app.remote;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import online.zenberix.remote.MainActivity;

public final class ClickRouter implements View.OnClickListener {

	public final int action;

	public final Object owner;

	public final Object argument;

	public ClickRouter(Object obj, Object obj2, int i) {
		this.action = i;
		this.owner = obj;
		this.argument = obj2;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		switch (this.action) {
			case 0: {
				UiFactory ui = ((MainActivity) this.owner).getUi();
				Intrinsics.checkNotNull(view);
				ui.performHaptic(view);
				((Function0) this.argument).invoke();
				return;
			}
			default: {
				StartPanel startPanel = (StartPanel) this.owner;
				Intrinsics.checkNotNull(view);
				startPanel.ui.performHaptic(view);
				startPanel.clockLabel.setText(((PresetOption) this.argument).name.concat(" op de tv zetten…"));
				startPanel.clockLabel.setVisibility(0);
				startPanel.prefs.edit().putString("bg-preset", ((PresetOption) this.argument).name).apply();
				// BackgroundTask2 mode 10 gets the panel and the preset, and runs on the
				// "sara-look" thread to keep the UI thread free.
				new Thread((Runnable) new BackgroundTask2(startPanel, this.argument, 10), "sara-look").start();
			}
		}
	}
}
