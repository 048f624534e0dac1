/*
 * Runs a foreground service that captures the screen through MediaProjection and hands each
 * session to a CastTask on a background thread named sara-cast-stream. onStartCommand does one of
 * three things: it stops on the STOP action or a null intent, it ignores the call while a session
 * is running, or it starts a session. To start, it goes foreground, gets the projection from the
 * result and data extras, registers projection and display callbacks on the main-thread handler,
 * and sets running. stopCast undoes these steps, while chooseResolution and createEncoder size and
 * configure an AVC (H.264) encoder.
 */
package online.zenberix.remote;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import kotlin.Lazy;

import java.net.Socket;

import kotlin.jvm.internal.Intrinsics;

import p.StringsJvm;

import app.remote.ActionHandler;
import app.remote.CastDisplayListener;
import app.remote.CastTask;
import app.remote.DisplaySize;
import app.remote.PackageLabels;
import app.remote.ProjectionCallback;
import app.remote.ServiceSupplier;
import kotlin.LazyKt;

public final class CastService extends Service {
    public static final String TAG = "SaraCast";
    public static volatile String hostName = "";
    /**
     * Set true only after a projection was obtained, and cleared first in stopCast; volatile so
     * that a write from one thread is seen by others.
     */
    public volatile boolean running;
    public volatile boolean stopping;
    /**
     * stopCast nulls this before calling stop, so a second stopCast does not stop the same
     * projection again.
     */
    public MediaProjection projection;
    /**
     * stopCast closes this when it is non-null, which ends any blocking I/O on it.
     */
    public Socket socket;
    /**
     * Projection and display callbacks are registered with this handler, so they run on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Resolved on the first getValue and then reused for registering and unregistering the
     * listener and in chooseResolution.
     */
    public final Lazy displayManagerProvider = LazyKt.lazy(new ServiceSupplier(this, 2));
    
    /**
     * Stays -1 until chooseResolution stores the default display's rotation.
     */
    public int rotation = -1;
    
    public final CastDisplayListener displayListener = new CastDisplayListener(this);
    
    public static volatile long lastTimestamp = 0L;
    public static volatile String statusText = "";

    public static volatile ActionHandler currentServer;
    
    /**
     * Holds the last state applied by setMuted, so repeating the same request does nothing.
     */
    public boolean muted = false;
    /**
     * Set on each start from the RECORD_AUDIO permission and used to pick the foreground service
     * type.
     */
    public boolean micEnabled = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent is handled like the STOP action.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "online.zenberix.remote.STOP") || intent == null) {
            stopCast();
            return Service.START_NOT_STICKY;
        }
        // A second start while a session is active is dropped, and the current session continues.
        if (running) {
            return Service.START_NOT_STICKY;
        }

        final String host = intent.getStringExtra("host");
        // The host extra is required; checkNotNull throws when it is absent.
        Intrinsics.checkNotNull(host);
        String name = intent.getStringExtra("name");
        if (name == null) name = "Sara TV";
        
        micEnabled = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        // The microphone type is requested only when RECORD_AUDIO is granted, so without the
        // permission the service runs as media projection only.
        int serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                | (micEnabled ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : 0);
        // The service must already be foreground with the media projection type before
        // getMediaProjection is called below.
        startForeground(1, buildNotification("Verbinden met " + name + "\u2026"), serviceType);

        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MediaProjectionManager.class);
        Intent intentData = intent.getParcelableExtra("data");
        Intrinsics.checkNotNull(intentData);
        // A missing result extra defaults to 0; a null projection reports a status and stops the
        // service without starting a session.
        final MediaProjection mp = mpm.getMediaProjection(intent.getIntExtra("result", 0), (Intent) intentData);
        if (mp == null) {
            PackageLabels.updateStatus("Geen toestemming om het scherm te delen.");
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        projection = mp;
        mp.registerCallback(new ProjectionCallback(this), handler);
        ((DisplayManager) displayManagerProvider.getValue()).registerDisplayListener(displayListener, handler);
        running = true;
        PackageLabels.updateStatus("Verbinden met " + name + "\u2026");

        // The streaming work runs off the main thread; the service itself, the projection, host
        // and name are passed in.
        Thread t = new Thread(new CastTask(this, mp, host, name, 0), "sara-cast-stream");
        t.start();
        return Service.START_NOT_STICKY;
    }
    
    /**
     * Mutes or unmutes stream 3 (the music stream) without showing UI; any failure is swallowed,
     * but muted already holds the new value.
     */
    public final void setMuted(boolean shouldMute) {
        if (shouldMute == muted) return;
        muted = shouldMute;
        try {
            AudioManager am = getSystemService(AudioManager.class);
            int direction = shouldMute ? android.media.AudioManager.ADJUST_MUTE : android.media.AudioManager.ADJUST_UNMUTE;
            am.adjustStreamVolume(3, direction, 0);
        } catch (Throwable ignored) {}
    }

    /**
     * Each teardown step is wrapped on its own, so a failure in one does not skip the rest;
     * running is cleared first and the socket is closed before the projection is stopped.
     */
    public final void stopCast() {
        running = false;
        setMuted(false);
        try {
            Socket s = socket;
            if (s != null) s.close();
        } catch (Throwable ignored) {}
        try {
            ((DisplayManager) displayManagerProvider.getValue()).unregisterDisplayListener(displayListener);
        } catch (Throwable ignored) {}
        MediaProjection mp = projection;
        if (mp != null) {
            projection = null;
            try {
                mp.stop();
            } catch (Throwable ignored) {}
        }
        // Flag 1 removes the notification along with the foreground state.
        stopForeground(1);
        stopSelf();
        // Only a connecting or sharing status is replaced; for example, "Je scherm wordt gedeeld"
        // becomes "Gestopt.", while any other status text is left as it is.
        if (StringsJvm.startsWith(statusText, "Verbinden") || StringsJvm.startsWith(statusText, "Je scherm")) {
            PackageLabels.updateStatus("Gestopt.");
        }
    }

    public final Notification buildNotification(String status) {
        NotificationManager nm = (NotificationManager) getSystemService(NotificationManager.class);
        // Importance 2 is low; calling this again for an existing channel does not create a second
        // one.
        nm.createNotificationChannel(new NotificationChannel("cast", "Casten", 2));
        // The Stoppen action sends the STOP action back to this service, which onStartCommand
        // turns into stopCast; request codes 1 and 2 keep the two pending intents apart.
        PendingIntent stopIntent = PendingIntent.getService(this, 1, new Intent(this, CastService.class).setAction("online.zenberix.remote.STOP"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent openIntent = PendingIntent.getActivity(this, 2, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, "cast")
                .setSmallIcon(android.R.drawable.ic_menu_upload)
                .setContentTitle("Sara Remote")
                .setContentText(status)
                .setOngoing(true)
                .setContentIntent(openIntent)
                .addAction(new Notification.Action.Builder(null, "Stoppen", stopIntent).build())
                .build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    // Picks the largest size the hardware AVC encoder supports, rounded to multiples of 16.
    public final DisplaySize chooseResolution() {
        // Display 0 is the default display; its rotation is stored as a side effect.
        Display display = ((DisplayManager) displayManagerProvider.getValue()).getDisplay(0);
        this.rotation = display.getRotation();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Flag 0 lists only the regular codecs.
        MediaCodecList codecList = new MediaCodecList(0);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        Intrinsics.checkNotNullExpressionValue(codecInfos, "getCodecInfos(...)");
        
        MediaCodecInfo hardwareCodec = null;
        // Takes the first hardware-accelerated AVC encoder in list order; if there is none,
        // videoCapabilities stays null and the first candidate size is returned unchecked.
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                Intrinsics.checkNotNullExpressionValue(types, "getSupportedTypes(...)");
                if (c.ArrayOps.contains(types, MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    if (codecInfo.isHardwareAccelerated()) {
                        hardwareCodec = codecInfo;
                        break;
                    }
                }
            }
        }
        
        MediaCodecInfo.VideoCapabilities videoCapabilities = null;
        if (hardwareCodec != null) {
            MediaCodecInfo.CodecCapabilities capabilities = hardwareCodec.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (capabilities != null) {
                videoCapabilities = capabilities.getVideoCapabilities();
            }
        }
        
        float effectiveScale;
        int height;
        int width;
        // Worked example for a 1080x2400 display: at 1920 the scale is 0.8, giving 864x1920; if
        // that is rejected, 1600 gives 0.667 and 720x1600.
        int resolutions[] = {1920, 1600, 1280, 960};
        for (int maxEdge : resolutions) {
            // The scale is capped at 1.0, so small screens are never upscaled; for 800x600 the
            // height rounds 37.5 up to 38 and becomes 608.
            effectiveScale = Math.min(1.0f, (float) maxEdge / Math.max(metrics.widthPixels, metrics.heightPixels));
            float scaledWidth = metrics.widthPixels * effectiveScale / 16.0f;
            if (Float.isNaN(scaledWidth)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            width = Math.round(scaledWidth) * 16;
            float scaledHeight = metrics.heightPixels * effectiveScale / 16.0f;
            if (Float.isNaN(scaledHeight)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            height = Math.round(scaledHeight) * 16;
            if (videoCapabilities == null || videoCapabilities.isSizeSupported(width, height)) {
                return new DisplaySize(width, height, metrics.densityDpi);
            }
        }
        // Used only when every candidate is rejected, and it is portrait whatever the display
        // orientation.
        return new DisplaySize(720, 1280, metrics.densityDpi);
    }

    /**
     * Configures surface input at 8 Mbit/s and 60 fps, with a key frame every 2 s and the last
     * frame repeated after 100 ms of no change. Priority 0 and latency 1 ask for realtime,
     * low-latency encoding, and flag 1 configures an encoder. The caller still has to create the
     * input surface and start the codec.
     */
    public static MediaCodec createEncoder(int width, int height) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger("bitrate", 8000000);
            format.setInteger("frame-rate", 60);
            format.setInteger("i-frame-interval", 2);
            format.setLong("repeat-previous-frame-after", 100000L);
            format.setInteger("priority", 0);
            format.setInteger("latency", 1);
            MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            Intrinsics.checkNotNullExpressionValue(encoder, "createEncoderByType(...)");
            encoder.configure(format, null, null, 1);
            return encoder;
        } catch (Throwable thrown) {
            // Any failure from creating or configuring the codec is rethrown as the original
            // throwable, unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
