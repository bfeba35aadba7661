/* Stand-in of the game's class_1934 (game mode, not the real game). */
package net.minecraft;

public enum class_1934 { field_9215, field_9220, field_9216, field_9219 }
