/* Stand-in of the game's class_1928 (game rules, not the real game): the boolean rules by key. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    /** The key of a rule. */
    public record class_4313<T>(String name) {}

    /** A rule that is true or false. */
    public static class class_4310 {
        private boolean value = true;

        public void method_20758(boolean value, Object server) { this.value = value; }
    }

    public static final class_4313<class_4310> field_19396 = new class_4313<>("doDaylightCycle");
    public static final class_4313<class_4310> field_19406 = new class_4313<>("doWeatherCycle");
    private final Map<class_4313<?>, class_4310> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_20746(class_4313<T> key) { return (T) rules.computeIfAbsent(key, k -> new class_4310()); }
}
