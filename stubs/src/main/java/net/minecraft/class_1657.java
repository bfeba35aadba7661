/* Stand-in of the game's class_1657 (a player, not the real game): profile, visible model parts,
 * the cape's trailing position and the stride. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.Set;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    public final Set<class_1664> shownParts = EnumSet.allOf(class_1664.class);
    public boolean spectator;
    public double field_7524, field_7500, field_7502, field_7521, field_7522, field_7499;
    public float field_7505, field_7483;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }

    public boolean method_7348(class_1664 part) { return shownParts.contains(part); }

    public boolean method_7325() { return spectator; }

    public class_2561 method_5476() { return class_2561.method_43470(profile.getName()); }

    /** The cape trails behind the body. */
    @Override
    public void method_5773() {
        super.method_5773();
        field_7524 = field_7500;
        field_7502 = field_7521;
        field_7522 = field_7499;
        field_7500 += (method_23317() - field_7500) * 0.25;
        field_7521 += (method_23318() - field_7521) * 0.25;
        field_7499 += (method_23321() - field_7499) * 0.25;
        field_7505 = field_7483;
    }
}
