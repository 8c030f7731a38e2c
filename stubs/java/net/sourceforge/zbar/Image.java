// Stand-in for ZBar's net.sourceforge.zbar.Image: a grey (Y800) frame with an optional crop, read by ImageScanner.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;
    int cropX, cropY, cropW, cropH;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        cropW = width;
        cropH = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Like zbar, the crop is clamped to the image. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropW = Math.max(0, Math.min(w, width - cropX));
        cropH = Math.max(0, Math.min(h, height - cropY));
    }
}
