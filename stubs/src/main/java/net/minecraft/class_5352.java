/* Stand-in of the game's class_5352 (where a pack comes from, not the real game). */
package net.minecraft;

public interface class_5352 {
    class_5352 field_25348 = () -> "builtin";

    String name();
}
