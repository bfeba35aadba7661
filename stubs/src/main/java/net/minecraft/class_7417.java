/* Stand-in of the game's class_7417 (the content of a text, not the real game). */
package net.minecraft;

public interface class_7417 {
    /** The plain text of this content. */
    String text();
}
