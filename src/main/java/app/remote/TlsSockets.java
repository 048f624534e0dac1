package app.remote;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * TLS sockets to the tv (remote on 6466, pairing on 6467). The app shows its own client
 * certificate, the one AdbKeyManager makes once and keeps; the tv pairs that certificate. The
 * tv's certificate is self-signed, so any server certificate is accepted.
 */
public final class TlsSockets {

    /** The app's context; set by ConnectionManager before the first connect. */
    public static volatile Context context;

    /** The SSLContext with the app's key, made on first use. */
    public static final Lazy contextHolder = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return createContext();
        }
    });

    private TlsSockets() {
    }

    /**
     * Connects and completes the handshake. timeout is both the connect and the read timeout in
     * milliseconds; 0 waits without limit. A refused handshake throws SSLException.
     */
    public static SSLSocket connectTls(String host, int port, int timeout) throws SSLException, IOException {
        SSLContext context = (SSLContext) contextHolder.getValue();
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static SSLContext createContext() {
        try {
            // The app's own key and certificate: AdbKeyManager's, made once and kept.
            AdbKeyManager keys = new TvSetupHelper(context).adbManager();
            PrivateKey key = keys.getPrivateKey();
            Certificate cert = keys.getCertificate();

            char[] password = "remote".toCharArray();
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setKeyEntry("remote", key, password, new Certificate[]{cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);

            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), new TrustManager[]{new AnyServer()}, null);
            return ssl;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // The tv's certificate is self-signed: every server certificate is taken.
    private static final class AnyServer implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
