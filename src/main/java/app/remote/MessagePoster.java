/*
 * Runnable that sets one fixed pairing status text on a PairingUiUpdater, chosen by kind. Kind 3
 * passes null, and any kind above 3 gives the generic pairing-failed text.
 */
package app.remote;

public final class MessagePoster implements Runnable {
   private final int kind;
   private final PairingUiUpdater handler;

   public MessagePoster(PairingUiUpdater handler, int kind) {
      this.kind = kind;
      this.handler = handler;
   }

   @Override
   public final void run() {
      PairingUiUpdater handler = this.handler;
      switch (this.kind) {
         // Kinds 0 to 2 ask the user to restart pairing, state the six-character hex code format,
         // or report a wrong code.
         case 0 -> handler.setStatus("Start het koppelen opnieuw.");
         case 1 -> handler.setStatus("De code bestaat uit 6 tekens (0-9, A-F).");
         case 2 -> handler.setStatus("Die code klopt niet. Kijk nog eens goed op de tv.");
         case 3 -> handler.setStatus(null);
         default -> handler.setStatus("Koppelen mislukt. Probeer het opnieuw.");
      }

   }
}
