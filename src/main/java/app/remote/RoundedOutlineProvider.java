/*
 * Gives a view an outline that is a rounded rectangle over its full bounds. The corner radius is
 * 10 dp for kind 0 and 14 dp for any other kind, converted through the panel's ui.dp.
 */
package app.remote;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
   private final int kind;
   private final StartPanel owner;

   public RoundedOutlineProvider(StartPanel owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void getOutline(View v, Outline o) {
      switch (this.kind) {
         case 0 -> o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), this.owner.ui.dp(10));
         default -> o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), this.owner.ui.dp(14));
      }

   }
}
