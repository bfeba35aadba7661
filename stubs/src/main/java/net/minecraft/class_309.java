/* Stand-in of the game's class_309 (the keyboard handler, not the real game): a key event goes to
 * the open screen, or else to the key bindings; F2 saves the frame as a screenshot. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) { this.client = client; }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_F2) {
            class_318.method_22690(client.field_1697, System.currentTimeMillis() + ".png", client.method_1522(), t -> System.out.println(t.getString()));
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) screen.method_16803(key, scancode, modifiers);
            else screen.method_25404(key, scancode, modifiers);
            return;
        }
        class_304.setKeyPressed(key, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE && client.field_1687 != null) {
            client.method_1507(new class_433(true));
        }
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_F5) {
            client.field_1690.method_31043(client.field_1690.method_31044().method_31036());
        }
    }
}
