/* Stand-in of the game's class_315 (the options, not the real game): the key bindings, the hidden
 * HUD and the perspective. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Holds fixed defaults only; the game loads its options from a file and saves them back, which
 * this stub never does.
 */
public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1913 = new class_304("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1881 = new class_304("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1849 = new class_304("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = new class_304("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1832 = new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final class_304 field_1886 = new class_304("key.attack", -100);
    public final class_304 field_1904 = new class_304("key.use", -99);
    public final class_304 field_1907 = new class_304("key.playerlist", GLFW.GLFW_KEY_TAB);
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
}
