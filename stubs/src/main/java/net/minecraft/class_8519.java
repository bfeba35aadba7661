/* Stand-in of the game's class_8519 (the splash text, not the real game): drawn at the right of the
 * logo, from half the width it is given. */
package net.minecraft;

public class class_8519 {
    public static final int COLOR = 0xFFFFFF00;
    private final String text;

    public class_8519(String text) { this.text = text; }

    public void method_51453(class_332 g, int screenWidth, class_327 font, int alpha) {
        g.method_25300(font, text, screenWidth / 2 + 90, 70, alpha << 24 | (COLOR & 0xFFFFFF));
    }
}
