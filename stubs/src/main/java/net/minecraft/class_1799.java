/* Stand-in of the game's class_1799 (an item stack, not the real game). */
package net.minecraft;

public record class_1799(class_1792 item) {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);

    public boolean method_31574(class_1792 other) { return item == other; }

    public boolean method_7960() { return item == class_1802.field_8162; }
}
