/* Stand-in of the game's class_304 (a key binding, not the real game): pressed while its key is
 * down in game, or when set. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String id;
    private final int key;
    private boolean pressed;

    public class_304(String id, int key) {
        this.id = id;
        this.key = key;
        ALL.add(this);
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** Every binding of this key follows it. */
    public static void setKeyPressed(int key, boolean pressed) {
        for (class_304 b : ALL) if (b.key == key) b.pressed = pressed;
    }

    /** Releases every binding, as when a screen opens. */
    public static void method_1437() {
        for (class_304 b : ALL) b.pressed = false;
    }

    @Override
    public String toString() { return id; }
}
