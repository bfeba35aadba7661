/* Stand-in of the game's class_1792 (an item, not the real game). */
package net.minecraft;

public record class_1792(String name) {}
