/*
 * Runnable whose kind selects the work for a StartPanel. Kinds 0 and 1 show an error text in
 * clockLabel. Any other kind fetches the tv's app names and a boolean flag over a socket. That
 * result, or a Failure wrapping whatever was thrown, is posted to the panel's handler as
 * BackgroundTask2 kind 11.
 */
package app.remote;

import app.text.StringOps;
import b.CloseableKt;
import b.Failure;
import kotlin.Pair;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.ArrayList;

public final class StartTask implements Runnable {
   private final int kind;
   private final StartPanel owner;

   public StartTask(StartPanel owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      StartPanel owner = this.owner;
      switch (this.kind) {
         case 0 -> owner.clockLabel.setText("Deze foto kon niet worden geopend.");
         case 1 -> {
            owner.clockLabel.setText("Opslaan op de tv lukte niet.");
            // Visibility 0 is View.VISIBLE, so the message shows even if the label was hidden
            // before.
            owner.clockLabel.setVisibility(0);
         }
         default -> {
            // Reads the app list from the tv and hands the result (or the failure) to the UI thread.
            Object outcome;
            try {
               boolean empty = owner.apps.loadCachedApps().isEmpty();
               TvAppLauncher apps = owner.apps;
               // Only an empty local cache triggers a fetch from the tv. Errors from that fetch
               // are ignored so the socket read below still runs.
               if (empty) {
                  try {
                     apps.fetchAppsFromTv();
                  } catch (Throwable ignored) {
                  }
               }

               // The socket is expected to send a UTF string of comma-separated names followed by
               // one boolean.
               Socket s = apps.connect(7);
               Pair pair;
               try {
                  DataInputStream d = new DataInputStream(s.getInputStream());
                  String names = d.readUTF();
                  Iterable<?> parts = StringOps.split(names, new char[]{','});
                  ArrayList<Object> list = new ArrayList<>();
                  for (Object part : parts) {
                     // Blank pieces are dropped. For example, "a,,b" yields just a and b.
                     if (!StringOps.isBlank((String) part)) {
                        list.add(part);
                     }
                  }
                  Boolean ready = d.readBoolean();
                  pair = new Pair(list, ready);
               } catch (Throwable readError) {
                  // On a read error the socket is passed to closeFinally together with that error
                  // before the error is rethrown.
                  CloseableKt.closeFinally(s, readError);
                  throw readError;
               }
               CloseableKt.closeFinally(s, null);
               outcome = pair;
            } catch (Throwable failure) {
               outcome = new Failure(failure);
            }

            owner.handler.post(new BackgroundTask2(outcome, owner, 11));
         }
      }
   }
}
