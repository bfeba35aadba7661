/* Stand-in of the game's class_5321 (a key in a registry, not the real game). */
package net.minecraft;

public record class_5321<T>(String registry, String value) {}
