/*
 * Picks the decode size for an image from its header alone, before any pixels are decoded.
 */
package app.remote;

import android.graphics.ImageDecoder;

public final class ImageSizeListener implements ImageDecoder.OnHeaderDecodedListener {
   // Scales the image down so that its longest side is at most 1920 pixels.
   @Override
   public final void onHeaderDecoded(ImageDecoder d, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
      int w = info.getSize().getWidth();
      int h = info.getSize().getHeight();
      // Taking the min with 1.0 keeps small images at full size. For example, 3840x2160 gives a
      // scale of 1920/3840 = 0.5 and a target of 1920x1080.
      float scale = Math.min(1.0F, (float)1920 / (float)Math.max(w, h));
      int targetWidth = (int)((float)w * scale);
      int targetHeight = (int)((float)h * scale);
      // Truncation can turn a very thin side into 0, so each side is clamped to at least 1.
      d.setTargetSize(targetWidth < 1 ? 1 : targetWidth, targetHeight < 1 ? 1 : targetHeight);
      // Allocator 1 is ImageDecoder.ALLOCATOR_SOFTWARE, which asks for a software bitmap.
      d.setAllocator(1);
   }
}
