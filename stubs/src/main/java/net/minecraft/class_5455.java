/* Stand-in of the game's class_5455 (the registries of a world, not the real game): the world
 * presets. */
package net.minecraft;

import java.util.Map;

public class class_5455 {
    private final class_2378<class_7145> presets = new class_2378<>(Map.of(
            class_5317.field_25050, new class_7145(false), class_5317.field_25054, new class_7145(true)));

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if (!key.equals(class_7924.field_41250)) throw new IllegalStateException("Missing registry " + key);
        return (class_2378<E>) presets;
    }
}
