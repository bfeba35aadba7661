/* Stand-in of the game's class_2588 (translated text content, not the real game). */
package net.minecraft;

public record class_2588(String key) implements class_7417 {
    public String method_11022() { return key; }

    @Override
    public String text() { return key; }

    @Override
    public String toString() { return "translation{key='" + key + "', args=[]}"; }
}
