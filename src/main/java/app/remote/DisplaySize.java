package app.remote;

/**
 * Size of the cast picture in pixels, with the screen density for the virtual display. Made by
 * CastService.chooseResolution.
 */
public final class DisplaySize {
    public final int width;
    public final int height;
    public final int dpi;

    public DisplaySize(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }
}
