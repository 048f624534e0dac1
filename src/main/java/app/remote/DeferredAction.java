/*
 * Wraps one of several delayed UI actions in a no-argument callback. The kind field picks the
 * action, index is its argument, and target is the StartPanel or MainActivity it acts on. The
 * MainActivity constructor always sets kind 3, so those instances always take the default branch.
 */
package app.remote;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import online.zenberix.remote.MainActivity;

public final class DeferredAction implements Function0 {
   private final int kind;
   private final int index;
   private final Object target;

   public DeferredAction(int index, MainActivity activity) {
      this.kind = 3;
      this.index = index;
      this.target = activity;
   }

   public DeferredAction(StartPanel owner, int index, int kind) {
      this.kind = kind;
      this.target = owner;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      Object target = this.target;
      int index = this.index;
      switch (this.kind) {
         case 0 -> {
            ((StartPanel) target).movePinned(index, -1);
            return Unit.INSTANCE;
         }
         case 1 -> {
            ((StartPanel) target).movePinned(index, 1);
            return Unit.INSTANCE;
         }
         case 2 -> {
            StartPanel panel = (StartPanel) target;
            // The removal is saved straight away, so the stored pinned list matches the one in
            // memory.
            panel.pinned.remove(index);
            panel.savePinned();
            return Unit.INSTANCE;
         }
         default -> {
            MainActivity activity = (MainActivity) target;
            // Index 1 moves setup on to step 2. Any other index records onboarding as done in
            // preferences and then shows the main layout.
            if (index == 1) {
               activity.showSetupStep(2);
            } else {
               activity.getPrefs().edit().putBoolean("onboarded", true).apply();
               activity.showMainLayout();
            }

            return Unit.INSTANCE;
         }
      }
   }
}
