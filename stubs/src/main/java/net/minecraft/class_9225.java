/* Stand-in of the game's class_9225 (how a pack is placed in the list, not the real game). */
package net.minecraft;

public record class_9225(boolean required, class_3288.class_3289 defaultPosition, boolean fixedPosition) {}
