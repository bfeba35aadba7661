/* Stand-in of the game's class_276 (the frame buffer, not the real game): the frame is an image,
 * and the texts drawn into it are kept beside it as lines. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_276 {
    public final BufferedImage image;
    /** Each text drawn in the current frame, as drawn. */
    public final List<String> texts = new ArrayList<>();

    public class_276(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Starts a new frame: opaque dark sky, no text. */
    public void clear(int argb) {
        java.util.Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), argb);
        texts.clear();
    }

    /** Blends one colour over a rectangle of the frame, clipped to it. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        int a = argb >>> 24;
        if (a == 0) return;
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        x1 = Math.min(image.getWidth(), x1);
        y1 = Math.min(image.getHeight(), y1);
        int[] data = ((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData();
        int width = image.getWidth();
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int d = data[y * width + x];
                int r = ((argb >> 16 & 255) * a + (d >> 16 & 255) * (255 - a)) / 255;
                int g = ((argb >> 8 & 255) * a + (d >> 8 & 255) * (255 - a)) / 255;
                int b = ((argb & 255) * a + (d & 255) * (255 - a)) / 255;
                data[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
    }
}
