/* Stand-in of the game's class_5317 (the keys of the world presets, not the real game). */
package net.minecraft;

public final class class_5317 {
    public static final class_5321<class_7145> field_25050 = new class_5321<>("worldgen/world_preset", "normal");
    public static final class_5321<class_7145> field_25054 = new class_5321<>("worldgen/world_preset", "flat");

    private class_5317() {}
}
