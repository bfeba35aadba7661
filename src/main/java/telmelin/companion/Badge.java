/*
 * Prefixes a player's name with a badge character when BadgeClient reports that account as
 * equipped. Once every 20 ticks it hands BadgeClient the local account id and the ids of everyone
 * in the connection's player list. Any exception on either path sets broken, which switches both
 * off for the rest of the session and leaves names undecorated.
 */
package telmelin.companion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

/** Insigne Telmelin sur les noms des joueurs équipés. */
public final class Badge {

    private static final class_2960 FONT = class_2960.method_60655("telmelin_companion", "badge");
    /**
     * Counts calls to tick; only every twentieth call goes on to ask.
     */
    private static int ticks;
    private static boolean broken;

    private Badge() {}

    public static class_2561 decorate(UUID id, class_2561 name) {
        // A null name, an unknown id or a tripped broken flag all return the name unchanged, so
        // callers always get something to show.
        if (broken || name == null || !BadgeClient.has(id)) return name;
        try {
            return class_2561.method_43473()
                    .method_10852(class_2561.method_43470("\uE0C4")
                            .method_27696(class_2583.field_24360.method_27704(FONT).method_36139(0xFFFFFF)))
                    .method_10852(class_2561.method_43470(" "))
                    .method_10852(name);
        } catch (Throwable t) {
            broken = true;
            TelmelinCompanion.LOG.warn("[Telmelin] badge désactivé", t);
            return name;
        }
    }

    /** Une fois par seconde : on pose la question au serveur-API. */
    public static void tick(class_310 mc) {
        // When broken is set, the short-circuit skips the increment. Otherwise, with ticks at 19
        // the increment makes 20 and the request goes ahead.
        if (broken || ++ticks % 20 != 0 || !BadgeClient.enabled()) return;
        try {
            ask(mc);
        } catch (Throwable t) {
            broken = true;
            TelmelinCompanion.LOG.warn("[Telmelin] badge désactivé", t);
        }
    }

    private static void ask(class_310 mc) {
        class_634 connection = mc.method_1562();
        List<UUID> online = new ArrayList<>();
        // With no connection the list stays empty. BadgeClient.tick then clears its asked prefixes
        // and makes no request.
        if (connection != null) {
            for (class_640 player : connection.method_2880()) {
                online.add(player.method_2966().getId());
            }
        }
        BadgeClient.tick(mc.method_1548().method_44717(), online);
    }
}
