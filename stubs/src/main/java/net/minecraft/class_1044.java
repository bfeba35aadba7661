/* Stand-in of the game's class_1044 (a texture, not the real game). */
package net.minecraft;

public abstract class class_1044 {
    public boolean closed;

    public void close() { closed = true; }
}
