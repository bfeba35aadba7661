/* Stand-in of the game's class_1802 (the items, not the real game): the few the tests wear. */
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8833 = new class_1792("elytra");
    public static final class_1792 field_8743 = new class_1792("iron_helmet");
    public static final class_1792 field_8523 = new class_1792("iron_chestplate");

    private class_1802() {}
}
