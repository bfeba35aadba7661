/* Stand-in of the game's class_320 (the session of the signed-in account, not the real game). */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    public UUID method_44717() { return uuid; }

    public String method_1676() { return username; }

    public GameProfile profile() { return new GameProfile(uuid, username); }
}
