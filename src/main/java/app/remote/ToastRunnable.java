/*
 * Runnable that updates a PairingUiUpdater's status. Kind 0 passes null, and any other kind says
 * the tv is not responding and asks whether it is on.
 */
package app.remote;

public final class ToastRunnable implements Runnable {
   private final int kind;
   private final PairingUiUpdater handler;

   public ToastRunnable(PairingUiUpdater handler, int kind) {
      this.kind = kind;
      this.handler = handler;
   }

   @Override
   public final void run() {
      PairingUiUpdater handler = this.handler;
      switch (this.kind) {
         case 0 -> handler.setStatus(null);
         default -> handler.setStatus("De tv reageert niet. Staat hij aan?");
      }

   }
}
