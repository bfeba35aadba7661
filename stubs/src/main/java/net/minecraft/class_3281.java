/* Stand-in of the game's class_3281 (whether a pack fits this version, not the real game). */
package net.minecraft;

public enum class_3281 { field_14223, field_14224, field_14225 }
