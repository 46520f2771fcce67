package net.fennora.sytaren.common.base;

/**
 * Capture settings that an MCU(-Lite) head unit asks for: the virtual display size and dpi, the
 * JPEG quality, the frame rate and whether it shows the simple layout.
 */
public class MCUDataConfig {

    public int width;
    public int height;
    public int dpi;
    public int quality;
    public int wantFps;
    public boolean simpleLayout;

    public MCUDataConfig(int width, int height, int dpi, int quality, int wantFps, boolean simpleLayout) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.quality = quality;
        this.wantFps = wantFps;
        this.simpleLayout = simpleLayout;
    }

    public boolean isSimpleLayout() {
        return simpleLayout;
    }

    @Override
    public String toString() {
        return "MCUDataConfig{" + width + "x" + height + ", dpi=" + dpi + ", quality=" + quality
                + ", wantFps=" + wantFps + ", simpleLayout=" + simpleLayout + "}";
    }
}
