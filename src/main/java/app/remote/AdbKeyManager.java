/*
 * Loads, or on first use creates, the RSA private key and self-signed X.509 certificate that the
 * inherited connection manager asks for through the overridden getters, keeping both in an adb
 * folder under the app's files directory. The constructor sets the API level and timeout, then
 * generates and writes both files if either is missing. It then reads the key bytes back from disk
 * and parses them as PKCS#8, and parses the certificate file. Any failure during construction is
 * rethrown unchanged.
 */
package app.remote;

import android.os.Build;

import io.github.beltetia.adb.AbsAdbConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import i.ExposedByteArrayOutputStream;
import b.IoUtils;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class AdbKeyManager extends AbsAdbConnectionManager {

    /**
     * Only the certificate path is kept on the instance, while the key path stays local to the
     * constructor.
     */
    public final File certFile;
    public final PrivateKey privateKey;
    public final Certificate certificate;

    public AdbKeyManager(TvSetupHelper tvSetupHelper) {
        try {
            File adbDir = new File(tvSetupHelper.context.getFilesDir(), "adb");
            // The result of mkdirs is ignored, so if the folder cannot be created, a later file
            // write or read throws and construction fails.
            adbDir.mkdirs();
            File keyFile = new File(adbDir, "key.pk8");
            File certFile = new File(adbDir, "cert.der");
            this.certFile = certFile;

            // API level 30 (Android 11)
            setApi(Build.VERSION_CODES.R);
            setTimeout(15, TimeUnit.SECONDS);

            // Generate RSA key + self-signed X.509 cert on first run
            if (!keyFile.exists() || !certFile.exists()) {
                // If only one of the two files exists, both are regenerated and overwritten, which
                // keeps the key and certificate matched.
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048);
                KeyPair kp = gen.generateKeyPair();

                X500Name subject = new X500Name("CN=Sara Remote");
                Date now = new Date();
                // The creation time in milliseconds doubles as the serial number.
                BigInteger serial = BigInteger.valueOf(now.getTime());
                // Thirty 365-day years come to 946,080,000,000 ms, which does not fit in an int,
                // so the 30L literal makes the whole product long.
                Date expiry = new Date(now.getTime() + 30L * 365 * 24 * 60 * 60 * 1000);

                // Subject and issuer are the same name, and the certificate is signed with its own
                // private key.
                X509CertificateHolder holder = new JcaX509v3CertificateBuilder(
                    subject, serial, now, expiry, subject, kp.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));

                Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);

                // The key is written before the certificate, so if the certificate write fails,
                // the missing file triggers regeneration on the next run.
                IoUtils.writeBytes(keyFile, kp.getPrivate().getEncoded());
                IoUtils.writeBytes(certFile, cert.getEncoded());
            }

            // Load private key from PKCS#8 DER bytes
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes;
            try (FileInputStream stream = new FileInputStream(keyFile)) {
                long length = keyFile.length();
                if (length > Integer.MAX_VALUE) {
                    throw new OutOfMemoryError("File " + keyFile + " is too big (" + length + " bytes) to fit in memory.");
                }
                int size = (int) length;
                keyBytes = new byte[size];
                int remaining = size;
                int offset = 0;
                // A single read may return fewer bytes than asked, so the loop continues until the
                // expected length is filled or the stream ends.
                while (remaining > 0) {
                    int read = stream.read(keyBytes, offset, remaining);
                    if (read < 0) {
                        break;
                    }
                    remaining -= read;
                    offset += read;
                }
                if (remaining > 0) {
                    // File shrank while reading: keep only what was read
                    keyBytes = Arrays.copyOf(keyBytes, offset);
                } else {
                    // File may have grown: append whatever is left in the stream
                    int extra = stream.read();
                    // A successful extra read means the file grew after its length was taken.
                    if (extra != -1) {
                        ExposedByteArrayOutputStream overflow = new ExposedByteArrayOutputStream(8193);
                        overflow.write(extra);
                        IoUtils.copyTo(stream, overflow);
                        int total = overflow.size() + size;
                        // If the sum exceeds Integer.MAX_VALUE it wraps negative, which is caught
                        // here.
                        if (total < 0) {
                            throw new OutOfMemoryError("File " + keyFile + " is too big to fit in memory.");
                        }
                        byte[] extraBytes = overflow.getBuffer();
                        keyBytes = Arrays.copyOf(keyBytes, total);
                        // The overflow bytes are appended right after the first size bytes.
                        System.arraycopy(extraBytes, 0, keyBytes, size, overflow.size());
                    }
                }
            }
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));

            // Load certificate
            try (FileInputStream certStream = new FileInputStream(certFile)) {
                certificate = CertificateFactory.getInstance("X.509").generateCertificate(certStream);
            }

        } catch (Throwable e) {
            // The call never returns; the throw only lets the compiler accept that the final
            // fields are assigned on every path.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public String getDeviceName() {
        // The same text serves as the certificate's common name.
        return "Sara Remote";
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unwrapped.
        throw (T) thrown;
    }

}
