/* Stand-in of the game's class_339 (a widget with bounds and a message, not the real game). */
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    private int x, y;
    protected final int width, height;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public void method_46421(int x) { this.x = x; }

    public class_2561 method_25369() { return message; }

    /** Reacts to a left click inside the bounds. */
    protected void onClick() {}

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No active or visible check and no click sound here; the game's widget ignores clicks
        // while inactive or hidden and plays a sound when pressed.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick();
        return true;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(x, y, x + width, y + height, 0xFF6F6F6F);
        g.method_49601(x, y, width, height, 0xFF000000);
        class_327 font = class_310.method_1551().field_1772;
        g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
