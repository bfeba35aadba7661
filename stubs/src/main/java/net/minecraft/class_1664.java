/* Stand-in of the game's class_1664 (parts of a player's skin that can be hidden, not the real game). */
package net.minecraft;

public enum class_1664 { field_7559, field_7563, field_7564, field_7565, field_7566, field_7568, field_7570 }
