/* Stand-in of the game's class_320 (the session of the signed-in account, not the real game). */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_320 {
    private final GameProfile profile;

    public class_320(String username, UUID uuid) { profile = new GameProfile(uuid, username); }

    public UUID method_44717() { return profile.getId(); }

    public GameProfile profile() { return profile; }
}
