/* Stand-in of the game's class_364 (an element of a screen that takes input, not the real game). */
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
}
