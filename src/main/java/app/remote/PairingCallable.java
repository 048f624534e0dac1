package app.remote;

import java.util.concurrent.Callable;

/**
 * Pairs with the TV's pairing service using the code shown on the TV. A wrong code fails with the
 * library's authentication error, which PairingSender turns into the wrong-code message.
 */
public final class PairingCallable implements Callable<Boolean> {
    public final TvSetupHelper client;
    public final String host;
    public final int port;
    public final String code;

    public PairingCallable(TvSetupHelper client, String host, int port, String code) {
        this.client = client;
        this.host = host;
        this.port = port;
        this.code = code;
    }

    @Override
    public final Boolean call() throws Exception {
        client.adbManager().pair(host, port, code);
        return Boolean.TRUE;
    }
}
