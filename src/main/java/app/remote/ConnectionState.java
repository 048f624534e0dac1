/*
 * Names the connection states that the reader and manager report for the tv link.
 */
package app.remote;

public enum ConnectionState {
   IDLE,
   CONNECTING,
   CONNECTED,
   NEEDS_PAIRING,
   OFFLINE;
}
