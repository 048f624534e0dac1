/*
 * Function1 with three behaviours chosen by kind. Kinds 0 and 1 build an outgoing message for
 * ConnectionManager. Kind 0 writes field 21, whose body comes from a kind-1 instance that fills in
 * the manager's lastSeq, lastAck and the text as field 3. Kind 2, built with a SetupController,
 * runs the pair-and-connect step: it pairs using the code in text if one was given, then connects
 * to the tv and returns a status line. Anything thrown leaves invoke unchecked through
 * sneakyThrow.
 */
package app.remote;

import app.text.StringOps;
import kotlin.Unit;
import c.CollectionOps;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import kotlin.jvm.functions.Function1;

public final class PairingSender implements Function1 {
   private final int kind;
   private final Object owner;
   private final String text;

   public PairingSender(String text, SetupController owner) {
      this.kind = 2;
      this.text = text;
      this.owner = owner;
   }

   public PairingSender(ConnectionManager owner, String text, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.text = text;
   }

   @Override
   public final Object invoke(Object o) {
      try {
         switch (this.kind) {
            case 0: {
               ProtoWriter writer = (ProtoWriter) o;
               String text = this.text;
               ConnectionManager manager = (ConnectionManager) this.owner;
               writer.writeMessage(21, new PairingSender(manager, text, 1));
               return Unit.INSTANCE;
            }
            case 1: {
               ConnectionManager manager = (ConnectionManager) this.owner;
               String text = this.text;
               ProtoWriter msg = (ProtoWriter) o;
               msg.writeVarintField(1, manager.lastSeq);
               msg.writeVarintField(2, manager.lastAck);
               msg.writeMessage(3, new StringMessage(text, 0));
               return Unit.INSTANCE;
            }
            default: {
               StatusRow st = (StatusRow) o;
               String rawPin = this.text;
               SetupController setup = (SetupController) this.owner;
               // An empty code skips discovery and pairing, and the connection reuses the address
               // already held in setup.pendingCode.
               if (rawPin.length() > 0) {
                  setup.postRow(st, 1, "Koppelscherm op de tv zoeken…");
                  TvSetupHelper client = setup.client;
                  // Searches for the pairing service for up to 10 * 1000 ms and keeps only the
                  // first result.
                  Endpoint svc = (Endpoint) CollectionOps.firstOrNull(client.discoverTvServices("_adb-tls-pairing._tcp.", null, 10 * 1000L, false));
                  if (svc == null) {
                     throw new CastException("Koppelscherm niet gevonden. Staat “Apparaat koppelen met koppelingscode” open op de tv, en zitten telefoon en tv op hetzelfde wifi?", 0);
                  }

                  String host = svc.host;
                  setup.postRow(st, 1, "Koppelen met " + host + "…");
                  int port = svc.port;
                  // Pairing runs on its own thread so that the wait below can be limited to 25
                  // seconds.
                  FutureTask<?> task = new FutureTask<>(new PairingCallable(client, host, port, rawPin));
                  new Thread(task, "sara-pair").start();

                  try {
                     // A timeout is caught without action, and execution continues to the connect
                     // step.
                     task.get(25L, TimeUnit.SECONDS);
                  } catch (TimeoutException timeout) {
                  } catch (ExecutionException e) {
                     // Unwraps the ExecutionException so the text comes from the pairing failure
                     // itself, with its own cause's message appended when present.
                     Throwable failure = e;
                     Throwable cause = failure.getCause();
                     if (cause != null) {
                        failure = cause;
                     }

                     String msg = failure.getMessage();
                     String detail = "";
                     if (msg == null) {
                        msg = "";
                     }

                     Throwable inner = failure.getCause();
                     if (inner != null) {
                        String innerMessage = inner.getMessage();
                        if (innerMessage != null) {
                           detail = innerMessage;
                        }
                     }

                     String combined = msg.concat(detail);
                     // A wrong code shows up as an authentication or verification error.
                     String message = !StringOps.contains(combined, true, "password") && !StringOps.contains(combined, true, "auth")
                           && !StringOps.contains(combined, true, "verify")
                           ? "Koppelen lukte niet. Houd het koppelscherm op de tv open en probeer het opnieuw."
                           : "De code klopt niet. Kies op de tv opnieuw “Apparaat koppelen met koppelingscode” en typ de nieuwe code.";
                     throw new CastException(message, 0);
                  }

                  // The discovered host becomes the address that connectToTv is given below.
                  setup.pendingCode = host;
               }

               setup.postRow(st, 1, "Verbinden met de tv…");
               // connectToTv returns the address it used. That address replaces pendingCode and is
               // passed to the follow-up task posted on the handler.
               String address = setup.client.connectToTv(setup.pendingCode);
               setup.pendingCode = address;
               setup.handler.post(new BackgroundTask2(setup, address, 6));
               return "Verbonden met de tv (" + address + ")";
            }
         }
      } catch (Throwable error) {
         // Checked exceptions from the blocking calls pass through unchanged, because
         // Function1.invoke cannot declare them.
         throw sneakyThrow(error);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the throwable is rethrown as it is. The declared
      // return type only lets callers write throw.
      throw (T) thrown;
   }
}
