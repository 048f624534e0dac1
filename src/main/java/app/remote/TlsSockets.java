package app.remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * TLS sockets to the tv (remote on 6466, pairing on 6467). The app shows its own client
 * certificate, made once and kept under files/remote like AdbKeyManager's; the tv pairs that
 * certificate. The tv's certificate is self-signed, so any server certificate is accepted.
 */
public final class TlsSockets {

    /** The app's files folder; set by ConnectionManager before the first connect. */
    public static volatile File filesDir;

    /** The SSLContext with the app's key, made on first use. */
    public static final b.Lazy contextHolder = new b.Lazy(new k.Function0() {
        @Override
        public Object a() {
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
            File dir = new File(filesDir, "remote");
            dir.mkdirs();
            File keyFile = new File(dir, "key.pk8");
            File certFile = new File(dir, "cert.der");

            // Both files are made together, so the stored key always matches the certificate.
            if (!keyFile.exists() || !certFile.exists()) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048);
                KeyPair kp = gen.generateKeyPair();

                X500Name subject = new X500Name("CN=Sara Remote");
                Date now = new Date();
                Date expiry = new Date(now.getTime() + 30L * 365 * 24 * 60 * 60 * 1000);
                X509CertificateHolder holder = new JcaX509v3CertificateBuilder(
                    subject, BigInteger.valueOf(now.getTime()), now, expiry, subject, kp.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));
                Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);

                Files.write(keyFile.toPath(), kp.getPrivate().getEncoded());
                Files.write(certFile.toPath(), cert.getEncoded());
            }

            PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
            Certificate cert;
            try (InputStream in = new FileInputStream(certFile)) {
                cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }

            char[] password = "remote".toCharArray();
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            store.setKeyEntry("remote", key, password, new Certificate[]{cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), new TrustManager[]{new AnyServer()}, null);
            return context;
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
