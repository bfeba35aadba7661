/*
 * Puts two fake players into the client world for checking badges by eye. KNOWN and UNKNOWN are
 * inserted by reflection into every UUID-keyed map and every set on the connection that already
 * holds player entries. They are then spawned as entities in front of the local player, one on
 * each side. A connection, a world and a local player must already exist.
 */
package telmelin.companion;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_745;

/** Test aid: adds two fake players in front of the local player, one known and one unknown. */
final class BadgeTest {

    /**
     * Both ids are version 4, so BadgeClient.tick sends their prefixes "11111" and "22222".
     */
    static final UUID KNOWN = UUID.fromString("11111111-1111-4111-8111-111111111111");
    static final UUID UNKNOWN = UUID.fromString("22222222-2222-4222-8222-222222222222");

    private BadgeTest() {}

    static void addPlayers(class_310 mc) throws Exception {
        double side = -1.4;
        for (UUID id : new UUID[]{KNOWN, UNKNOWN}) {
            GameProfile profile = new GameProfile(id, id == KNOWN ? "Alpha_Test" : "Beta_Test");
            class_640 info = new class_640(profile, false);
            for (Field field : mc.method_1562().getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(mc.method_1562());
                // A collection is changed only if it already holds at least one player entry, and
                // for a map only if every key is a UUID; empty collections are left alone.
                if (value instanceof Map<?, ?> map
                        && map.values().stream().anyMatch(o -> o instanceof class_640)
                        && map.keySet().stream().allMatch(key -> key instanceof UUID)) {
                    ((Map) map).put(id, info);
                } else if (value instanceof Set<?> set
                        && set.stream().anyMatch(o -> o instanceof class_640)) {
                    ((Set) set).add(info);
                }
            }
            class_745 player = new class_745(mc.field_1687, profile);
            player.method_5838(id == KNOWN ? 900001 : 900002);
            double yaw = Math.toRadians(mc.field_1724.method_36454());
            // The offset is 3.4 units along a direction taken from the local player's yaw, plus
            // side across it. With yaw 0 the first player lands at x − 1.4, z + 3.4, and side then
            // becomes 1.4 for the second.
            double x = mc.field_1724.method_23317() - Math.sin(yaw) * 3.4 + Math.cos(yaw) * side;
            double z = mc.field_1724.method_23321() + Math.cos(yaw) * 3.4 + Math.sin(yaw) * side;
            player.method_5814(x, mc.field_1724.method_23318(), z);
            player.method_22862();
            // These three calls all get the local yaw plus 180 degrees, turning the fake players
            // around relative to the local player.
            player.method_36456(mc.field_1724.method_36454() + 180.0F);
            player.method_5847(mc.field_1724.method_36454() + 180.0F);
            player.method_5636(mc.field_1724.method_36454() + 180.0F);
            mc.field_1687.method_53875(player);
            side = 1.4;
        }
    }
}
