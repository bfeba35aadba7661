/* Stand-in of the game's class_5603 (a part's pivot and rotation, not the real game). */
package net.minecraft;

public class class_5603 {
    public static final class_5603 field_27701 = new class_5603(0, 0, 0, 0, 0, 0);
    public final float field_27702, field_27703, field_27704, field_27705, field_27706, field_27707;

    private class_5603(float x, float y, float z, float pitch, float yaw, float roll) {
        field_27702 = x;
        field_27703 = y;
        field_27704 = z;
        field_27705 = pitch;
        field_27706 = yaw;
        field_27707 = roll;
    }

    public static class_5603 method_32090(float x, float y, float z) { return new class_5603(x, y, z, 0, 0, 0); }
}
