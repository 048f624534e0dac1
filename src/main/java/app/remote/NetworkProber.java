package app.remote;

import android.content.Context;

import online.zenberix.remote.MainActivity;

/**
 * State of the subnet scan that looks for tvs when discovery finds none (ScanRunnable 3 queues a
 * ProbeTask per address, BackgroundTask 4 waits for them).
 */
public final class NetworkProber {
    public final Context context;
    /**
     * Set when the probes are queued and cleared when the scan has ended, so a second scan does
     * not start while one runs.
     */
    public volatile boolean cancelled;
    /**
     * True while the probes run; the tv sheet then says it is still searching.
     */
    public volatile boolean searching;

    public NetworkProber(MainActivity activity) {
        this.context = activity;
    }
}
