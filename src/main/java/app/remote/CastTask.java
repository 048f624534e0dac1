package app.remote;

import android.app.NotificationManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import kotlin.Pair;

import online.zenberix.remote.CastService;

/**
 * A background job, by kind. Kind 0 is the cast stream on "sara-cast-stream": the screen, and with
 * RECORD_AUDIO the phone's audio, to the Sara TV cast receiver. Kind 1 runs the TV set-up steps on
 * "sara-setup".
 *
 * The cast stream is one TCP connection to CAST_PORT on the tv. Each frame is a type byte, an int
 * payload length and the payload (DataOutputStream, big-endian):
 * 0 hello, the phone's name in UTF-8; 1 video size, int width and int height, sent again after a
 * rotation; 2 video, a long time in microseconds and then H.264 (Annex B, codec config in-band);
 * 3 audio, a long time in microseconds and then 16-bit PCM, 48 kHz stereo, little-endian.
 */
public final class CastTask implements Runnable {
    // The app does not read the port of the _saracast._tcp. service it finds: the receiver listens
    // beside the Sara TV agent (47800).
    public static final int CAST_PORT = 47801;

    public final int kind;
    public final CastService service;
    public final MediaProjection projection;
    public final String host;
    public final String name;
    public final ArrayList steps;
    public final SetupController setup;
    public final String success;
    public final ArrayList rows;
    public DataOutputStream out;

    public CastTask(CastService service, MediaProjection projection, String host, String name, int kind) {
        this.kind = kind;
        this.service = service;
        this.projection = projection;
        this.host = host;
        this.name = name;
        this.steps = null;
        this.setup = null;
        this.success = null;
        this.rows = null;
    }

    public CastTask(ArrayList steps, SetupController setup, String success, ArrayList rows, int kind) {
        this.kind = kind;
        this.steps = steps;
        this.setup = setup;
        this.success = success;
        this.rows = rows;
        this.service = null;
        this.projection = null;
        this.host = null;
        this.name = null;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            runSteps();
        } else {
            stream();
        }
    }

    // Step i (a Pair of title and function) gets row i: active (1) while it runs, done (2) with the
    // text it returns, failed (3) when it throws. The first failure ends the run with its message.
    private void runSteps() {
        for (int i = 0; i < steps.size(); i++) {
            Pair step = (Pair) steps.get(i);
            StatusRow row = (StatusRow) rows.get(i);
            setup.postRow(row, 1, null);
            try {
                Object result = ((kotlin.jvm.functions.Function1) step.getSecond()).invoke(row);
                setup.postRow(row, 2, (String) result);
            } catch (Throwable e) {
                setup.postRow(row, 3, (String) step.getFirst());
                String message = e.getMessage();
                finishSteps(message != null ? message : e.toString(), false);
                return;
            }
        }
        finishSteps(success, true);
    }

    private void finishSteps(String text, boolean ok) {
        // beginBusy refuses while connecting is set; clearing it here lets the next run start. The
        // handler post makes the write visible to the main thread.
        setup.connecting = false;
        setup.handler.post(new UiUpdateTask(setup, text, ok));
    }

    private void stream() {
        final CastService service = this.service;
        CastService.hostName = name;
        boolean connected = false;
        String failure = null;
        VirtualDisplay display = null;
        MediaCodec encoder = null;
        Surface surface = null;
        AudioRecord audio = null;
        try {
            Socket socket = new Socket();
            // Stored before connecting, so a stop while connecting closes it and ends the wait.
            service.socket = socket;
            socket.connect(new InetSocketAddress(host, CAST_PORT), 5000);
            socket.setTcpNoDelay(true);
            connected = true;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 65536));
            String me = Settings.Global.getString(service.getContentResolver(), "device_name");
            writeFrame(0, (me != null ? me : Build.MODEL).getBytes(StandardCharsets.UTF_8));

            byte[] pcm = new byte[7680];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // One pass per orientation: a rotation sets stopping, and the next pass starts a new
            // encoder at the new size.
            while (service.running) {
                service.stopping = false;
                DisplaySize size = service.chooseResolution();
                encoder = CastService.createEncoder(size.width, size.height);
                surface = encoder.createInputSurface();
                encoder.start();
                if (display == null) {
                    display = projection.createVirtualDisplay("sara-cast", size.width, size.height, size.dpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
                    if (service.micEnabled) {
                        audio = startAudio();
                        // The sound comes out of the tv only; stopCast turns the phone back on.
                        service.setMuted(true);
                    }
                    CastService.lastTimestamp = System.currentTimeMillis();
                    PackageLabels.updateStatus("Je scherm staat op de tv");
                    service.getSystemService(NotificationManager.class)
                            .notify(1, service.buildNotification("Je scherm staat op de tv"));
                } else {
                    // A projection gives one virtual display, so a rotation moves it to the new
                    // encoder.
                    display.resize(size.width, size.height, size.dpi);
                    display.setSurface(surface);
                }
                writeFrame(1, ByteBuffer.allocate(8).putInt(size.width).putInt(size.height).array());
                while (service.running && !service.stopping) {
                    int index = encoder.dequeueOutputBuffer(info, 10000L);
                    if (index >= 0) {
                        if (info.size > 0) {
                            ByteBuffer data = encoder.getOutputBuffer(index);
                            data.position(info.offset);
                            data.limit(info.offset + info.size);
                            byte[] payload = new byte[8 + info.size];
                            ByteBuffer.wrap(payload).putLong(info.presentationTimeUs).put(data);
                            writeFrame(2, payload);
                        }
                        encoder.releaseOutputBuffer(index, false);
                    }
                    if (audio != null) {
                        int n = audio.read(pcm, 0, pcm.length, AudioRecord.READ_NON_BLOCKING);
                        if (n > 0) {
                            byte[] payload = new byte[8 + n];
                            ByteBuffer.wrap(payload).putLong(System.nanoTime() / 1000L).put(pcm, 0, n);
                            writeFrame(3, payload);
                        }
                    }
                }
                display.setSurface(null);
                encoder.stop();
                encoder.release();
                encoder = null;
                surface.release();
                surface = null;
            }
        } catch (IOException e) {
            failure = connected ? "De verbinding met de tv is verbroken." : "Kan " + name + " niet bereiken. Staat Sara TV aan?";
            Log.w(CastService.TAG, "cast stream", e);
        } catch (Throwable e) {
            failure = "Casten lukte niet op deze telefoon.";
            Log.w(CastService.TAG, "cast stream", e);
        } finally {
            if (audio != null) {
                try {
                    audio.stop();
                } catch (Throwable ignored) {}
                audio.release();
            }
            if (display != null) display.release();
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (Throwable ignored) {}
                encoder.release();
            }
            if (surface != null) surface.release();
            try {
                service.socket.close();
            } catch (Throwable ignored) {}
        }
        // A stream that ends while running failed: its message stays (stopCast only replaces the
        // connecting and live texts) and the service goes down. A user's stop already did that.
        if (service.running) {
            PackageLabels.updateStatus(failure);
            service.handler.post(service::stopCast);
        }
    }

    // The phone's media, game and other playback, caught through the projection (Android 10 on).
    private AudioRecord startAudio() {
        AudioPlaybackCaptureConfiguration capture = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(48000)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                .build();
        AudioRecord record = new AudioRecord.Builder()
                .setAudioFormat(format)
                .setBufferSizeInBytes(48000 * 4 / 5)
                .setAudioPlaybackCaptureConfig(capture)
                .build();
        record.startRecording();
        return record;
    }

    private void writeFrame(int type, byte[] payload) throws IOException {
        DataOutputStream out = this.out;
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }
}
