/* Stand-in of the game's class_1041 (the game window, not the real game): a real GLFW window whose
 * OpenGL context is current on the game thread. */
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class class_1041 {
    private final long handle;
    private final int width, height;

    public class_1041(int width, int height, String title) {
        this.width = width;
        this.height = height;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW unavailable (no display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW window not created");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public long method_4490() { return handle; }

    /** Width and height of the GUI, at scale 1. */
    public int method_4486() { return width; }

    public int method_4502() { return height; }
}
