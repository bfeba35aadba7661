/* Stand-in of the game's class_1937 (a world, not the real game): its entities. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 {
    protected final List<class_1297> entities = new ArrayList<>();

    public List<class_1297> entities() { return entities; }
}
