/* Stand-in of the game's class_2378 (a registry, not the real game): entries by key. */
package net.minecraft;

import java.util.Map;

public record class_2378<T>(Map<class_5321<T>, T> entries) {
    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        T value = entries.get(key);
        if (value == null) throw new IllegalStateException("Missing key " + key);
        return new class_6880.class_6883<>(value);
    }
}
