/* Stand-in of the game's class_7145 (a world preset, not the real game): flat or not. */
package net.minecraft;

public record class_7145(boolean flat) {
    public class_7723 method_45546() { return new class_7723(flat); }
}
