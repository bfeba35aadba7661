/* Stand-in of the game's class_640 (an entry of the online player list, not the real game). */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile, boolean secureChatEnforced) { this.profile = profile; }

    public GameProfile method_2966() { return profile; }
}
