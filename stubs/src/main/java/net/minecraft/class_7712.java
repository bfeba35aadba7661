/* Stand-in of the game's class_7712 (the data packs and features of a world, not the real game). */
package net.minecraft;

public final class class_7712 {
    public static final class_7712 field_40260 = new class_7712();

    private class_7712() {}
}
