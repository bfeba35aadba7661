/* Stand-in of the game's class_327 (the text renderer, not the real game): fixed 6 px glyphs,
 * drawn as blocks, the text itself kept in the frame's list. */
package net.minecraft;

public class class_327 {
    public static final int GLYPH = 6;

    public int method_1727(String text) { return text.length() * GLYPH; }
}
