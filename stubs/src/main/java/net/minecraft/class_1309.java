/* Stand-in of the game's class_1309 (a living entity, not the real game): health, equipment, body
 * angles, states. */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health = 20F;
    public float field_6220, field_6283, headYaw;
    public boolean fallFlying, sleeping;

    protected class_1309(class_1937 world) { super(world); }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public float method_6032() { return health; }

    /**
     * The health is stored as given here, unlike the game, which clamps it between zero and the
     * maximum health.
     */
    public void method_6033(float health) { this.health = health; }

    public boolean method_29504() { return health <= 0F; }

    public boolean method_6128() { return fallFlying; }

    public boolean method_6113() { return sleeping; }

    public void method_5636(float bodyYaw) { field_6283 = bodyYaw; }

    public void method_5847(float headYaw) { this.headYaw = headYaw; }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
    }
}
