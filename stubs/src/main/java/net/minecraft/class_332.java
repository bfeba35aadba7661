/* Stand-in of the game's class_332 (the 2D draw context, not the real game): draws into the frame
 * image through the pose's translation and scale. */
package net.minecraft;

import org.joml.Vector3f;

public class class_332 {
    private final class_276 frame;
    private final class_4587 pose = new class_4587();

    public class_332(class_276 frame) { this.frame = frame; }

    public class_4587 method_51448() { return pose; }

    public class_276 frame() { return frame; }

    private int[] map(int x, int y) {
        Vector3f v = pose.pose().transformPosition(new Vector3f(x, y, 0));
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    public void method_25294(int x0, int y0, int x1, int y1, int color) {
        int[] a = map(Math.min(x0, x1), Math.min(y0, y1)), b = map(Math.max(x0, x1), Math.max(y0, y1));
        frame.fill(a[0], a[1], b[0], b[1], color);
    }

    public void method_25296(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        for (int y = y0; y < y1; y++) {
            float t = y1 - y0 <= 1 ? 0 : (float) (y - y0) / (y1 - y0 - 1);
            int c = 0;
            for (int s = 0; s < 32; s += 8) {
                int from = colorTop >>> s & 255, to = colorBottom >>> s & 255;
                c |= Math.round(from + (to - from) * t) << s;
            }
            method_25294(x0, y, x1, y + 1, c);
        }
    }

    public void method_49601(int x, int y, int w, int h, int color) {
        method_25294(x, y, x + w, y + 1, color);
        method_25294(x, y + h - 1, x + w, y + h, color);
        method_25294(x, y + 1, x + 1, y + h - 1, color);
        method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Each non-space character becomes a filled 5 by 7 block and the shadow flag is ignored,
     * unlike the game, which draws the font's glyphs and, with shadow set, a darker offset copy
     * beneath them.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        frame.texts.add(text);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') method_25294(x + i * class_327.GLYPH, y, x + i * class_327.GLYPH + 5, y + 7, color);
        }
        return x + font.method_1727(text);
    }

    public void method_25300(class_327 font, String text, int cx, int y, int color) {
        method_51433(font, text, cx - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int cx, int y, int color) {
        method_25300(font, text.getString(), cx, y, color);
    }
}
