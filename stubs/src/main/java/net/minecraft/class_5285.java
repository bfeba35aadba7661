/* Stand-in of the game's class_5285 (the seed and generation options of a world, not the real game). */
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) {}
