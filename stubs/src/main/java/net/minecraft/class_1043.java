/* Stand-in of the game's class_1043 (a texture backed by an image in memory, not the real game). */
package net.minecraft;

public class class_1043 extends class_1044 {
    public final class_1011 image;

    public class_1043(class_1011 image) { this.image = image; }
}
