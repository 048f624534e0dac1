/*
 * Runnable that reposts itself on its owner's handler, choosing its work by id: for a CastPanel it
 * rewrites the live timer text, and for a DPadView it resends the held direction to the listener
 * with a haptic tick until the direction is cleared.
 */
package app.remote;

import online.zenberix.remote.CastService;

public final class CastTicker implements Runnable {

  public CastTicker(Object owner, int id) {
    this.id = id;
    this.owner = owner;
  }

  // Id 0 refreshes the live cast timer every second; any other id repeats the held d-pad direction.
  @Override
  public final void run() {
    switch (id) {
      default:
        final DPadView dPadView = (DPadView) owner;
        int i = dPadView.pressedDirection;
        // A pressedDirection of 0 ends the repeat, because the task returns without posting itself
        // again.
        if (i != 0) {
          dPadView.listener.invoke(Integer.valueOf(i), 3);
          dPadView.ui.performHaptic(dPadView);
          dPadView.handler.postDelayed(this, 110L);
        }
        return;
      case 0:
        final CastPanel castPanel = (CastPanel) owner;
        if (p.StringsJvm.startsWith(CastService.statusText, "Je scherm")) {
          castPanel.statusView.setText("Live · ".concat(CastPanel.elapsedText()));
        }
        // Reposts even when not live, so this one-second loop keeps running until it is removed
        // from the handler.
        castPanel.handler.postDelayed(this, 1000L);
        return;
    }
  }

  public final int id;
  public final Object owner;
}
