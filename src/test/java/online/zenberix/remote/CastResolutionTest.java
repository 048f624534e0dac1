/*
 * Checks CastService.chooseResolution against a shadow display and a shadow codec list. encoder()
 * registers an encoder whose size limit comes only from max-width and max-height, and size() sets
 * the display's real size and formats the chosen width and height. The cases are no hardware AVC
 * encoder at all, the first hardware AVC encoder in list order, and the fallback when that encoder
 * fits no size.
 */
package online.zenberix.remote;

import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaCodecList;

import app.remote.DisplaySize;

@RunWith(RobolectricTestRunner.class)
public class CastResolutionTest {
    /**
     * Built but never created: chooseResolution and rotation are used without running the
     * service's onCreate.
     */
    private final CastService service = Robolectric.buildService(CastService.class).get();
    /**
     * Display 0 is the default display; its shadow lets the test set the real size and the
     * rotation.
     */
    private final ShadowDisplay display = shadowOf(service.getSystemService(DisplayManager.class).getDisplay(0));

    // An encoder of sizes up to max x max (level 5.2 leaves the size range as the limit).
    private static void encoder(String mime, boolean hardware, int max) {
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel52;
        MediaFormat format = MediaFormat.createVideoFormat(mime, 16, 16);
        format.setInteger("max-width", max);
        format.setInteger("max-height", max);
        // Naming by mime and limit gives each registered codec a distinct name;
        // COLOR_FormatSurface marks it as an encoder fed from a surface.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime + max).setIsEncoder(true)
                .setIsHardwareAccelerated(hardware).setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{COLOR_FormatSurface}).build()).build());
    }

    private String size(int width, int height) {
        // Both real dimensions are set on every call, so the result depends only on these
        // arguments, the rotation and the codec list.
        display.setRealWidth(width);
        display.setRealHeight(height);
        DisplaySize size = service.chooseResolution();
        return size.width + "x" + size.height;
    }

    @Test
    public void largestSizeTheFirstHardwareEncoderTakes() {
        // No hardware AVC encoder: the first size, long edge 1920 in multiples of 16, never enlarged.
        assertEquals("864x1920", size(1080, 2400));
        // After 1080x2400 scales by 1920/2400 = 0.8 to 864x1920, a display whose long edge is
        // already under 1920, such as 480x800, keeps its own size.
        assertEquals("480x800", size(480, 800));

        // Software and HEVC encoders are passed over; only the first hardware AVC encoder counts.
        ShadowMediaCodecList.reset();
        // After the reset only these four codecs exist, in this order.
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, false, 4096);
        encoder(MediaFormat.MIMETYPE_VIDEO_HEVC, true, 4096);
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 1280);
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 4096);
        // The first hardware AVC encoder caps at 1280: 2400 scales by 1280/2400 to 1280, and 1080
        // by the same factor to 576, a multiple of 16; landscape input keeps its orientation.
        assertEquals("576x1280", size(1080, 2400));
        assertEquals("1280x576", size(2400, 1080));

        // Nothing fits: the portrait fallback; the rotation is recorded on the way.
        ShadowMediaCodecList.reset();
        // A 320 limit fits none of the sizes tried.
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 320);
        // Rotation 1 is Surface.ROTATION_90.
        display.setRotation(1);
        assertEquals("720x1280", size(2400, 1080));
        assertEquals(1, service.rotation);
    }
}
