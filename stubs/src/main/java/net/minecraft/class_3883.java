/* Stand-in of the game's class_3883 (what a feature renderer belongs to, not the real game). */
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    M method_4038();
}
