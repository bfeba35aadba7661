/* Stand-in of the game's class_3532 (math helpers, not the real game). */
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static float method_15374(float a) { return (float) Math.sin(a); }

    public static float method_15362(float a) { return (float) Math.cos(a); }

    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }

    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

    /** Interpolates two angles in degrees along the shorter way. */
    public static float method_17821(float delta, float start, float end) {
        float d = ((end - start) % 360F + 540F) % 360F - 180F;
        return start + delta * d;
    }
}
