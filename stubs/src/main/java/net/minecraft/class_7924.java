/* Stand-in of the game's class_7924 (the keys of the registries, not the real game). */
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_7145>> field_41250 = new class_5321<>("root", "worldgen/world_preset");

    private class_7924() {}
}
