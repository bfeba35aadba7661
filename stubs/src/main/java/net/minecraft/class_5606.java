/* Stand-in of the game's class_5606 (a builder of a part's boxes, not the real game). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    /** One box: texture corner, origin, size and growth. */
    public record Box(int u, int v, float x, float y, float z, float sx, float sy, float sz, float grow) {}

    final List<Box> boxes = new ArrayList<>();
    private int u, v;

    public static class_5606 method_32108() { return new class_5606(); }

    public class_5606 method_32101(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public class_5606 method_32098(float x, float y, float z, float sx, float sy, float sz, class_5605 dilation) {
        boxes.add(new Box(u, v, x, y, z, sx, sy, sz, dilation.radius()));
        return this;
    }
}
