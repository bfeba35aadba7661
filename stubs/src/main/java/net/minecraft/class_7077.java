/* Stand-in of the game's class_7077 (a pressable text, not the real game). */
package net.minecraft;

public class class_7077 extends class_4185 {
    public class_7077(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, class_327 font) {
        super(x, y, width, height, message, onPress);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_51433(class_310.method_1551().field_1772, method_25369().getString(), method_46426(), method_46427(), 0xFFFFFFFF, true);
    }
}
