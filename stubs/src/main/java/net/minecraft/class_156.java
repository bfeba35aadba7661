/* Stand-in of the game's class_156 (utilities, not the real game): the monotonic clocks. */
package net.minecraft;

public final class class_156 {
    private class_156() {}

    /** Nanoseconds of a monotonic clock. */
    public static long method_648() { return System.nanoTime(); }

    /** Milliseconds of the same clock. */
    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
