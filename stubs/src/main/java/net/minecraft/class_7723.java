/* Stand-in of the game's class_7723 (the dimensions of a new world, not the real game). */
package net.minecraft;

public record class_7723(boolean flat) {}
