/* Stand-in of the game's class_4608 (the overlay texture, not the real game): its default value. */
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 10 << 16;

    private class_4608() {}
}
