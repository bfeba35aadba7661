/* Stand-in of the game's class_4597 (hands a vertex consumer for each render layer, not the real game). */
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
