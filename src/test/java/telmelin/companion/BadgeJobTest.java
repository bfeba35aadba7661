/* Badges: the tick join asks the badge API stand-in about the online players, and the name-tag
 * hook puts the glyph of the mod's own font before the tags of the players it knows and the local
 * player's; without "api" only the local player keeps it. */
package telmelin.companion;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_5250;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_745;
import standin.servers.BadgeServer;

class BadgeJobTest {
    static final UUID KNOWN = UUID.fromString("6a1e0c55-0d3b-4f2e-9a41-3c5d7e9f1b20");

    @Test
    void knownAndLocalTagsGetTheBadgeFromTheFirstReply() throws Exception {
        BadgeServer server = BadgeServer.start(0, 45, List.of(KNOWN.toString()));
        Host.start("{\"badge\":{\"api\":\"http://127.0.0.1:" + server.port() + "/\"}}");
        class_3262 pack = Host.onGame(() -> Host.mc.method_1520().method_14441().stream()
                .filter(p -> p.method_14463().equals("telmelin_companion")).findFirst().orElseThrow().method_14458());
        JsonObject font = JsonParser.parseString(new String(pack.read("assets/telmelin_companion/font/badge.json"), UTF_8))
                .getAsJsonObject().getAsJsonArray("providers").get(0).getAsJsonObject();
        assertEquals("\uE0C4", font.getAsJsonArray("chars").get(0).getAsString());
        String[] png = font.get("file").getAsString().split(":");
        assertNotNull(ImageIO.read(new ByteArrayInputStream(pack.read("assets/" + png[0] + "/textures/" + png[1]))));

        Host.onGame(() -> {
            Host.mc.joinWorld(new class_638(true));
            Host.mc.field_1690.method_31043(class_5498.field_26665);
            join(KNOWN, "Known", -1.4);
            join(UUID.fromString("0b7f3e21-5c9a-4d86-b1e4-72a09f3c6d58"), "Other", 1.4);
        });
        Host.waitFor(() -> server.requests() == 1 && tags().contains("*\uE0C4 Known"), 5000);
        assertEquals(List.of("*\uE0C4 Known", "*\uE0C4 Player", "Other"), tags());
        assertEquals(List.of("0b7f3", "6a1e0"), server.lastPrefixes());

        Host.configure("{\"badge\":{}}");
        Host.ticks(25);
        assertEquals(List.of("*\uE0C4 Player", "Known", "Other"), tags());
        assertEquals(1, server.requests());
    }

    /** Another player comes online 3.4 blocks in front of the local player. */
    static void join(UUID id, String name, double x) {
        class_745 player = new class_745(Host.mc.field_1687, new GameProfile(id, name));
        player.method_5814(0.5 + x, 64, 3.9);
        player.method_22862();
        Host.mc.field_1687.method_53875(player);
        Host.mc.method_1562().addPlayer(new class_640(player.method_7334(), false));
    }

    /** The name tags of the last frame, sorted, with "*" before those whose first part is in the badge font. */
    static List<String> tags() {
        return Host.mc.lastFrame.labels.stream().map(l -> (l.text() instanceof class_5250 t && !t.siblings().isEmpty()
                && new class_2960("telmelin_companion", "badge").equals(t.siblings().get(0).method_10866().font())
                ? "*" : "") + l.text().getString()).sorted().toList();
    }
}
