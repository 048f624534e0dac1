package online.zenberix.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import app.remote.DisplaySize;

@RunWith(RobolectricTestRunner.class)
public class CastResolutionTest {
    private static void encoder(String mime, boolean hardware, int max) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, 16, 16);
        format.setInteger("max-width", max);
        format.setInteger("max-height", max);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime + max).setIsEncoder(true)
                .setIsHardwareAccelerated(hardware).setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
    }

    private static String size(CastService s, int w, int h) {
        Display d = s.getSystemService(DisplayManager.class).getDisplay(0);
        shadowOf(d).setRealWidth(w);
        shadowOf(d).setRealHeight(h);
        DisplaySize size = s.chooseResolution();
        return size.width + "x" + size.height + "@" + size.dpi;
    }

    @Test
    public void largestSupportedSize() {
        CastService s = Robolectric.buildService(CastService.class).get();
        System.out.println(size(s, 1080, 2400));
        System.out.println(size(s, 480, 800));
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, false, 640);
        encoder(MediaFormat.MIMETYPE_VIDEO_HEVC, true, 640);
        System.out.println(size(s, 1080, 2400));
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 1280);
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 4096);
        System.out.println(size(s, 1080, 2400));
        System.out.println(size(s, 2400, 1080));
        ShadowMediaCodecList.reset();
        encoder(MediaFormat.MIMETYPE_VIDEO_AVC, true, 320);
        System.out.println(size(s, 1080, 2400));
        shadowOf(s.getSystemService(DisplayManager.class).getDisplay(0)).setRotation(1);
        System.out.println(size(s, 1080, 2400) + " rot " + s.rotation);
    }
}
