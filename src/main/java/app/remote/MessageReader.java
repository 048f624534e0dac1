/*
 * Background loop that reads length-prefixed frames from the tv socket, parses each one with
 * ProtoReader and passes it to ConnectionManager.handleMessage. The generation captured at
 * construction is compared with owner.requestIds, so a reader left over from an older connection
 * attempt cannot change the manager's state. A frame whose boolean field 1 is true marks the link
 * as established. When the stream ends or fails, the state becomes OFFLINE if the link was ever
 * established and NEEDS_PAIRING otherwise.
 */
package app.remote;

import android.util.Log;
import proto.ProtoReader;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import javax.net.ssl.SSLSocket;

public final class MessageReader implements Runnable {
   private final ConnectionManager owner;
   private final SSLSocket socket;
   private final int generation;

   public MessageReader(ConnectionManager owner, SSLSocket socket, int generation) {
      this.owner = owner;
      this.socket = socket;
      this.generation = generation;
   }

   @Override
   public final void run() {
      ConnectionManager owner = this.owner;
      Socket s = this.socket;
      int generation = this.generation;
      boolean connected = false;

      try {
         InputStream in = new BufferedInputStream(s.getInputStream());
         connected = false;

         while (true) {
            // Each frame is a varint length followed by that many bytes.
            int length = 0;
            int shift = 0;
            byte[] buf;

            while (true) {
               int first = in.read();
               if (first < 0) {
                  // End of stream between frames is a normal stop. End of stream partway through a
                  // length prefix is an error.
                  if (shift != 0) {
                     throw new IOException("afgebroken");
                  }
                  buf = null;
                  break;
               }

               // The prefix is base-128 with the low group first. For example, bytes 0x96 0x01
               // give 22 + (1 << 7) = 150.
               length |= (first & 127) << shift;
               if ((first & 128) != 0) {
                  shift += 7;
                  // At most five prefix bytes are accepted, covering shifts 0 to 28.
                  if (shift > 28) {
                     throw new IOException("afgebroken");
                  }
                  continue;
               }

               // A fifth byte can set the sign bit, which gives a negative length, and such
               // lengths are rejected.
               if (length < 0) {
                  throw new IOException("afgebroken");
               }

               // The frame grows only as its bytes actually arrive.
               ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.min(length, 8192));
               byte[] chunk = new byte[8192];
               int read;
               for (int offset = 0; offset < length; offset += read) {
                  // Each read asks only for the bytes still owed, so the next frame's prefix is
                  // never consumed early.
                  read = in.read(chunk, 0, Math.min(chunk.length, length - offset));
                  if (read < 0) {
                     throw new IOException("afgebroken");
                  }
                  frame.write(chunk, 0, read);
               }
               buf = frame.toByteArray();
               break;
            }

            if (buf == null) {
               break;
            }

            ProtoReader rd = new ProtoReader(buf);
            if (rd.readBoolean(1)) {
               connected = true;
            }

            owner.handleMessage(rd);
            // The state is promoted to CONNECTED only if this reader is still the current
            // generation.
            if (connected && owner.state != ConnectionState.CONNECTED && owner.requestIds.get() == generation) {
               owner.setState(ConnectionState.CONNECTED);
            }
         }
      } catch (Exception error) {
         // Any failure ends the loop and falls through to the final state choice below.
         Log.d("SaraRemote", "remote gestopt: " + error);
      }

      if (owner.requestIds.get() == generation) {
         owner.setState(connected ? ConnectionState.OFFLINE : ConnectionState.NEEDS_PAIRING);
      }
   }
}
