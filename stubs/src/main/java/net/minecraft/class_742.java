/* Stand-in of the game's class_742 (a player seen by the client, not the real game): its cape
 * texture, when the account has one. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    /** The account's cape, or null. */
    public class_2960 cape;

    protected class_742(class_638 world, GameProfile profile) { super(world, profile); }
}
