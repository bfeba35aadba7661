/* Stand-in of the game's class_1297 (an entity, not the real game): id, position, angles, states. */
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private int id;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double field_6014, field_6036, field_5969;
    private float yaw, pitch;
    public float field_6039, field_5973;
    /** Ticks lived. */
    public int field_6012;
    /** States the stand-in lets a test set. */
    public boolean invisible, riding, swimming, sneaking;
    public final class_1937 world;

    protected class_1297(class_1937 world) { this.world = world; }

    public void method_5838(int id) { this.id = id; }

    public UUID method_5667() { return uuid; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Makes the previous position the current one. */
    public void method_22862() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
    }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_36457(float pitch) { this.pitch = pitch; }

    public boolean method_5767() { return invisible; }

    public boolean method_5765() { return riding; }

    public boolean method_5681() { return swimming; }

    public boolean method_18276() { return sneaking; }

    /** One tick: the previous position and stride catch up. */
    public void method_5773() {
        method_22862();
        field_6039 = field_5973;
        field_6012++;
    }
}
