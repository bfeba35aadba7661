/* Stand-in of the game's class_638 (the client's world, not the real game): a flat world holding
 * its entities, ticked with the client. */
package net.minecraft;

import java.util.ArrayList;

public class class_638 extends class_1937 {
    public final boolean flat;

    public class_638(boolean flat) { this.flat = flat; }

    public void method_53875(class_1297 entity) {
        entities.removeIf(e -> e.method_5667().equals(entity.method_5667()) && e != entity);
        if (!entities.contains(entity)) entities.add(entity);
    }

    public Iterable<class_1297> method_18112() { return new ArrayList<>(entities); }

    public void method_8441() {
        for (class_1297 e : method_18112()) e.method_5773();
    }
}
