/* Stand-in of the game's class_6880 (an entry of a registry, not the real game). */
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** An entry found by its key. */
    record class_6883<T>(T comp_349) implements class_6880<T> {}
}
