package tv;

/**
 * Starts the TV stand-in and the internet stand-in once per test JVM, on 127.0.0.1, and points the
 * JVM's HTTPS proxy and trust store at the internet stand-in.
 */
public final class StandIns {
    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        // A system property, not a field: Robolectric may load this class more than once.
        if (System.getProperty("standins.started") != null) {
            return;
        }
        System.setProperty("standins.started", "true");
        TvStandIn.start();
        net.InternetStandIn.main(new String[]{"3128", "target/net"});
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "3128");
        System.setProperty("javax.net.ssl.trustStore", "target/net/truststore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /** The agent of the running TV stand-in. */
    public static SaraAgent agent() {
        return TvStandIn.started;
    }

    /** What the cast receiver's last connection sent. */
    public static String castReceived() {
        return CastReceiver.received;
    }
}
