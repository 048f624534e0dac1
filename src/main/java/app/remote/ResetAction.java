/*
 * No-argument callback on a StartPanel. Kind 0 forwards to the panel's callback. Any other kind
 * removes the saved background preset and starts a thread that runs BackgroundTask2 kind 8 with an
 * empty byte array.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetAction implements Function0 {
   private final int kind;
   private final StartPanel owner;

   public ResetAction(StartPanel owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            this.owner.callback.invoke();
            return Unit.INSTANCE;
         default:
            StartPanel panel = this.owner;
            panel.prefs.edit().remove("bg-preset").apply();
            new Thread(new BackgroundTask2(panel, new byte[0], 8), "sara-bg").start();
            return Unit.INSTANCE;
      }
   }
}
