/* Stand-in of the game's class_310 (the game client, not the real game): one game thread that polls
 * the window, runs queued tasks, ticks 20 times a second and draws each frame into an image. */
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

import standin.game.Recorder;

public class class_310 implements Executor {
    private static class_310 field_1700;
    /** Frames drawn in the last second. */
    private static int field_1738;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final File field_1697;
    public final class_309 field_1774 = new class_309(this);
    public final class_327 field_1772 = new class_327();
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final class_320 session;
    private final class_3283 resourcePackManager = new class_3283();
    private final class_1007 playerRenderer = new class_1007(new class_5617.class_5618(), false);
    private class_634 networkHandler;
    private class_4071 overlay = new class_4071() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private double mouseX, mouseY;
    /** What the last frame drew of the world. */
    public volatile Recorder lastFrame = new Recorder();
    public volatile long ticks;

    public class_310(File runDirectory, class_320 session, int width, int height) {
        field_1700 = this;
        field_1697 = runDirectory;
        this.session = session;
        window = new class_1041(width, height, "Minecraft* 1.21.1 (stand-in)");
        framebuffer = new class_276(width, height);
        long h = window.method_4490();
        GLFW.glfwSetKeyCallback(h, (win, key, scancode, action, mods) -> field_1774.method_1466(win, key, scancode, action, mods));
        GLFW.glfwSetCursorPosCallback(h, (win, x, y) -> {
            mouseX = x;
            mouseY = y;
        });
        GLFW.glfwSetMouseButtonCallback(h, (win, button, action, mods) -> {
            if (action == GLFW.GLFW_PRESS && field_1755 != null) field_1755.method_25402(mouseX, mouseY, button);
            else if (field_1755 == null) (button == 0 ? field_1690.field_1886 : field_1690.field_1904).method_23481(action == GLFW.GLFW_PRESS);
        });
        resourcePackManager.method_14445();
        method_1507(new class_442());
    }

    public static class_310 method_1551() { return field_1700; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        // The screen being replaced is not told it is going away; the game calls removed() on the
        // old screen before switching.
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_276 method_1522() { return framebuffer; }

    public class_1060 method_1531() { return textureManager; }

    public class_320 method_1548() { return session; }

    public class_634 method_1562() { return networkHandler; }

    public class_3283 method_1520() { return resourcePackManager; }

    public class_1007 playerRenderer() { return playerRenderer; }

    public void method_1592() { running = false; }

    public class_4071 method_18506() { return overlay; }

    public class_1041 method_22683() { return window; }

    public class_7196 method_41735() { return new class_7196(this); }

    /** Enters a new world: the local player, the connection with its entry, no screen. */
    public void joinWorld(class_638 world) {
        field_1687 = world;
        field_1724 = new class_746(this, world);
        field_1724.method_5814(0.5, 64, 0.5);
        field_1724.method_22862();
        world.method_53875(field_1724);
        networkHandler = new class_634();
        networkHandler.addPlayer(new class_640(field_1724.method_7334(), false));
        method_1507(null);
    }

    /** One client tick. */
    public void method_1574() {
        if (field_1755 != null) field_1755.method_25393();
        if (field_1687 != null) field_1687.method_8441();
        ticks++;
    }

    /** Runs the game on this thread until it is stopped or its window closed. */
    public void run() {
        long nextTick = System.nanoTime(), second = System.nanoTime();
        int frames = 0;
        while (running && !GLFW.glfwWindowShouldClose(window.method_4490())) {
            GLFW.glfwPollEvents();
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            long now = System.nanoTime();
            for (int i = 0; now >= nextTick && i < 10; i++) {
                method_1574();
                nextTick += 50_000_000L;
                // The overlay is dropped on the first tick here, while the game removes its
                // loading overlay only once resource loading and its fade have finished.
                overlay = null;
            }
            float partialTick = Math.max(0F, Math.min(1F, 1F - (nextTick - now) / 50_000_000F));
            render(partialTick);
            frames++;
            if (now - second >= 1_000_000_000L) {
                field_1738 = frames;
                frames = 0;
                second = now;
            }
            // The window only ever gets a fixed clear colour and the frame image drawn by render
            // is never shown in it, whereas the game renders the world and interface into the
            // window itself.
            GL11.glClearColor(0.47F, 0.65F, 1F, 1F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GLFW.glfwSwapBuffers(window.method_4490());
            long sleep = 16_000_000L - (System.nanoTime() - now);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        GLFW.glfwDestroyWindow(window.method_4490());
        GLFW.glfwTerminate();
    }

    private void render(float partialTick) {
        framebuffer.clear(0xFF78A7FF);
        class_332 g = new class_332(framebuffer);
        if (field_1687 != null && field_1724 != null) {
            Recorder frame = new Recorder();
            frame.drawWorld(this, partialTick, framebuffer, playerRenderer);
            lastFrame = frame;
            if (field_1755 == null && !field_1690.field_1842) {
                int cx = framebuffer.image.getWidth() / 2, cy = framebuffer.image.getHeight() / 2;
                g.method_25294(cx - 4, cy, cx + 5, cy + 1, 0xFFFFFFFF);
                g.method_25294(cx, cy - 4, cx + 1, cy + 5, 0xFFFFFFFF);
                // The list shows whenever the key is held in this stub; the game hides it in
                // single player while only one player is listed and no list objective is set.
                if (field_1690.field_1907.method_1434() && networkHandler != null) {
                    int y = 10;
                    for (class_640 entry : networkHandler.method_2880()) {
                        g.method_25294(cx - 80, y - 1, cx + 80, y + 9, 0x80000000);
                        g.method_51433(field_1772, entry.method_2966().getName(), cx - 78, y, 0xFFFFFFFF, true);
                        y += 10;
                    }
                }
            }
        }
        if (field_1755 != null) field_1755.method_25394(g, (int) mouseX, (int) mouseY, partialTick);
    }
}
