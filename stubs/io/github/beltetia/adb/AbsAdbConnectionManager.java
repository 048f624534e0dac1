// Stand-in for the ADB client library's connection manager (io.github.beltetia.adb), which no
// registry here serves. Only what the app calls: pairing with a code, connect, streams, disconnect.
// It speaks a plain protocol of its own with the TV stand-in's daemon (tv.AdbDaemon), over TCP:
// every message is a frame of four big-endian ints (command, arg0, arg1, payload length) and the
// payload.
//   Pairing port: the TV sends PAIR(nonce); the phone answers PAIR(mac length, cert length,
//   HMAC-SHA256(code, nonce + certificate) + certificate + device name); the TV answers OKAY(name)
//   and remembers the certificate, or CLSE(reason) when the code is wrong.
//   Connect port: the TV sends AUTH(nonce); the phone answers AUTH(api, cert length, certificate +
//   signature of the nonce with its private key); the TV answers CNXN(banner) for a paired
//   certificate, or CLSE(reason).
//   Streams, as in ADB: OPEN(local id, 0, "shell:..."/"exec:..."), OKAY(remote id, local id),
//   WRTE(id, peer id, bytes), CLSE(id, peer id).
package io.github.beltetia.adb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbsAdbConnectionManager {

    private int api;
    private long timeoutMillis = 10000;
    private volatile AdbConnection connection;

    public abstract PrivateKey getPrivateKey();

    public abstract Certificate getCertificate();

    public abstract String getDeviceName();

    // The API level sent to the TV when connecting.
    public void setApi(int api) {
        this.api = api;
    }

    // Bounds connecting, the handshakes and waiting for a stream to open.
    public void setTimeout(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
    }

    // Pairs with the TV's pairing port; a wrong code fails with an authentication error.
    public void pair(String host, int port, String pairingCode) throws Exception {
        try (Socket socket = open(host, port)) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            AdbConnection.Frame hello = AdbConnection.readFrame(in);
            if (hello.command != AdbConnection.PAIR) {
                throw new IOException("Pairing failed: unexpected answer from " + host + ":" + port);
            }
            byte[] cert = getCertificate().getEncoded();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(pairingCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(hello.payload);
            byte[] proof = mac.doFinal(cert);
            byte[] name = getDeviceName().getBytes(StandardCharsets.UTF_8);
            byte[] payload = Arrays.copyOf(proof, proof.length + cert.length + name.length);
            System.arraycopy(cert, 0, payload, proof.length, cert.length);
            System.arraycopy(name, 0, payload, proof.length + cert.length, name.length);
            AdbConnection.writeFrame(out, AdbConnection.PAIR, proof.length, cert.length, payload);
            AdbConnection.Frame answer = AdbConnection.readFrame(in);
            if (answer.command != AdbConnection.OKAY) {
                throw new IOException("Pairing failed: " + new String(answer.payload, StandardCharsets.UTF_8));
            }
        }
    }

    // Connects to the TV's connect port, proving the paired certificate with its key.
    public void connect(String host, int port) throws Exception {
        Socket socket = open(host, port);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            AdbConnection.Frame hello = AdbConnection.readFrame(in);
            if (hello.command != AdbConnection.AUTH) {
                throw new IOException("Connecting failed: unexpected answer from " + host + ":" + port);
            }
            byte[] cert = getCertificate().getEncoded();
            PrivateKey key = getPrivateKey();
            Signature signer = Signature.getInstance("SHA256with" + key.getAlgorithm());
            signer.initSign(key);
            signer.update(hello.payload);
            byte[] signature = signer.sign();
            byte[] payload = Arrays.copyOf(cert, cert.length + signature.length);
            System.arraycopy(signature, 0, payload, cert.length, signature.length);
            AdbConnection.writeFrame(out, AdbConnection.AUTH, api, cert.length, payload);
            AdbConnection.Frame answer = AdbConnection.readFrame(in);
            if (answer.command != AdbConnection.CNXN) {
                throw new IOException("Connecting failed: " + new String(answer.payload, StandardCharsets.UTF_8));
            }
            socket.setSoTimeout(0);
            disconnect();
            connection = new AdbConnection(socket, in, out, timeoutMillis);
        } catch (Exception e) {
            socket.close();
            throw e;
        }
    }

    public boolean isConnected() {
        AdbConnection current = connection;
        return current != null && !current.closed;
    }

    // Opens a service on the TV, such as "shell:ls" or "exec:cmd package install ...".
    public AdbStream openStream(String destination) throws IOException {
        AdbConnection current = connection;
        if (current == null || current.closed) {
            throw new IOException("not connected to the tv");
        }
        return current.open(destination);
    }

    public void disconnect() throws IOException {
        AdbConnection current = connection;
        connection = null;
        if (current != null) {
            current.close();
        }
    }

    private Socket open(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), (int) timeoutMillis);
            socket.setSoTimeout((int) timeoutMillis);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
