/* Stand-in of the game's class_4071 (an overlay over the screen, such as the loading one; not the
 * real game). */
package net.minecraft;

public abstract class class_4071 {}
