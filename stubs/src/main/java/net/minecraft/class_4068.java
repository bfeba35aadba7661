/* Stand-in of the game's class_4068 (something a screen draws, not the real game). */
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 g, int mouseX, int mouseY, float delta);
}
