/* Stand-in of the game's class_4399 (the Realms notifications, not the real game): a small icon at
 * the right end of the Realms button of a centred title screen. */
package net.minecraft;

public class class_4399 extends class_437 {
    public static final int COLOR = 0xFF4CAF50;

    public class_4399() { super(class_2561.method_43473()); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        int x = field_22789 / 2 + 100 - 14, y = field_22790 / 4 + 48 + 48 + 6;
        g.method_25294(x, y, x + 8, y + 8, COLOR);
    }
}
