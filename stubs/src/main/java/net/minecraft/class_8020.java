/* Stand-in of the game's class_8020 (the logo drawer, not the real game): a 256x44 logo centred
 * on half the width it is given. */
package net.minecraft;

public class class_8020 {
    public static final int COLOR = 0xFFC8A050;

    public void method_48209(class_332 g, int screenWidth, float alpha) {
        int a = Math.round(255 * Math.max(0, Math.min(1, alpha)));
        int x = screenWidth / 2 - 128;
        g.method_25294(x, 30, x + 256, 74, a << 24 | (COLOR & 0xFFFFFF));
    }
}
