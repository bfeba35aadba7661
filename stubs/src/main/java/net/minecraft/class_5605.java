/* Stand-in of the game's class_5605 (how much a box grows on each side, not the real game). */
package net.minecraft;

public record class_5605(float radius) {}
