/* Cosmetics: the configured cape and groups drawn on the local player only, glow, bob and
 * spin, hideWith, defaults and skipped groups, rebuild on a configuration change, a missing image. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1044;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.game.Recorder;

/**
 * The tests run in a fixed order because they share state. Order 2 ends with the armour slots
 * cleared, and Order 4 must run last because it ends with cosmetics switched off.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CosmeticsTest {

    /**
     * The vanilla capes given to the local player and to the other player in start.
     */
    static final String LOCAL = "minecraft:capes/local", OTHER = "minecraft:capes/other";
    static Path cape, halo;
    static class_746 me;

    static String config(String capeFile) {
        // Single quotes are turned into double quotes after formatting, and %2$s reuses the halo
        // image for the pack texture. The "ghost" group names texture "nope", which is not among
        // the textures. "pack" gives only one pivot number.
        return ("{'cosmetics':{'textures':{'cape':{'file':'%s','w':64,'h':32},'halo':{'file':'%s','w':16,'h':16},"
                + "'pack':{'file':'%2$s','w':16,'h':16}},'groups':["
                + "{'id':'halo','attach':'head','texture':'halo','pivot':[0,-10,0],'hideWith':'helmet','glow':true,"
                + "'anim':{'bob':{'amp':1,'period':2},'spin':{'period':4}},'boxes':[{'uv':[0,0],'from':[-4,0,-4],'size':[8,1,8]}]},"
                + "{'id':'pack','attach':'body','texture':'pack','pivot':[2],'hideWith':'chest','boxes':[{'from':[-3,2,2],'size':[6,8,3]}]},"
                + "{'id':'ghost','attach':'head','texture':'nope','pivot':[0],'boxes':[]}]}}")
                .formatted(capeFile, halo).replace('\'', '"');
    }

    static Path png(Path dir, String name, int rgb) throws Exception {
        // A solid 4x4 image in a single colour, written as PNG.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, rgb);
        Path file = dir.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("cosmetics");
        cape = png(dir, "cape.png", 0xCC2222);
        halo = png(dir, "halo.png", 0xFFDD33);
        Host.start(config(cape.toString()));
        // All setup runs on the game thread. The other player stands 2.5 blocks off with a vanilla
        // cape of its own, to show that only the local player is changed.
        Host.onGame(() -> {
            Host.mc.joinWorld(new class_638(true));
            Host.mc.field_1690.method_31043(class_5498.field_26665);
            me = Host.mc.field_1724;
            me.cape = class_2960.method_60655("minecraft", "capes/local");
            class_745 other = new class_745(Host.mc.field_1687, new GameProfile(UUID.randomUUID(), "Alex"));
            other.method_5814(2.5, 64, 0.5);
            other.method_22862();
            other.cape = class_2960.method_60655("minecraft", "capes/other");
            Host.mc.field_1687.method_53875(other);
        });
    }

    /** Makes a change on the game thread and hands back the first frame drawn after it. */
    static Recorder after(Runnable change) {
        // The change and the reading of lastFrame happen in one game-thread task, so any frame
        // that is a different object was drawn after the change. The wait gives up after 3 s.
        Recorder before = Host.onGame(() -> {
            change.run();
            return Host.mc.lastFrame;
        });
        Host.waitFor(() -> Host.mc.lastFrame != before, 3000);
        return Host.mc.lastFrame;
    }

    static String id(String key) {
        // Texture ids end in Config.generation, so every reload gives new ids. Test 4 relies on
        // this to tell old textures from new ones.
        return "telmelin_companion:cosmetic/" + key + "_" + Config.generation();
    }

    @Test
    @Order(1)
    void localPlayerGetsTheCapeAndGlowingMovingHaloOthersKeepTheirVanillaCape() {
        Recorder frame = after(() -> {});
        // Six quads make one box. The configured cape replaces the local vanilla cape entirely,
        // while the other player's vanilla cape is still drawn.
        assertEquals(6, frame.quads(id("cape")).size());
        assertTrue(frame.quads(LOCAL).isEmpty());
        assertEquals(6, frame.quads(OTHER).size());
        List<Recorder.Quad> ring = frame.quads(id("halo"));
        assertEquals(6, ring.size());
        for (Recorder.Quad q : ring) {
            // The glowing halo gets light 0xF000F0, while "pack" has no glow and keeps
            // Recorder.WORLD_LIGHT.
            assertEquals(0xF000F0, q.light());
            // the local player's feet are 1.62 below the camera: the halo sits just over the head
            for (var c : q.corners()) assertTrue(c.y > 0.3F && c.y < 0.7F && Math.abs(c.x) < 0.4F && Math.abs(c.z) < 0.4F, c::toString);
        }
        assertEquals(6, frame.quads(id("pack")).size());
        assertEquals(Recorder.WORLD_LIGHT, frame.quads(id("pack")).get(0).light());
        // After three ticks, bob and spin must have moved the halo's first corner.
        Host.ticks(3);
        assertNotEquals(ring.get(0).corners()[0], after(() -> {}).quads(id("halo")).get(0).corners()[0]);
    }

    @Test
    @Order(2)
    void helmetHidesHeadGroupElytraHidesChestGroupAndCape() {
        // A helmet hides only the group whose hideWith is "helmet". An elytra in the chest slot
        // hides the "chest" group and the cape, but a chestplate in that slot leaves "pack" drawn.
        Recorder helmet = after(() -> me.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8743)));
        assertTrue(helmet.quads(id("halo")).isEmpty());
        assertEquals(6, helmet.quads(id("pack")).size());
        Recorder elytra = after(() -> {
            me.method_5673(class_1304.field_6169, class_1799.field_8037);
            me.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8833));
        });
        assertEquals(6, elytra.quads(id("halo")).size());
        assertTrue(elytra.quads(id("pack")).isEmpty());
        assertTrue(elytra.quads(id("cape")).isEmpty());
        Recorder chestplate = after(() -> me.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8523)));
        assertEquals(6, chestplate.quads(id("pack")).size());
        // The chest slot is emptied again, so later tests start unequipped.
        after(() -> me.method_5673(class_1304.field_6174, class_1799.field_8037));
    }

    @Test
    @Order(3)
    void defaultsAndGroupsWithUnknownTextureSkipped() {
        // "ghost" is dropped because its texture is unknown, which leaves two groups and three
        // loaded textures (cape, halo, pack). "pack" shows the defaults: pivot [2] gives (2, 0,
        // 0), scale 1, flapDir 1 and spinPeriod 0.
        Cosmetics.State s = Host.onGame(Cosmetics::state);
        assertEquals(List.of("halo", "pack"), s.groups.stream().map(g -> g.id).toList());
        assertEquals(3, s.loaded.size());
        Cosmetics.Group pack = s.groups.get(1);
        assertFalse(pack.head || pack.glow);
        assertEquals(List.of(2F, 0F, 0F, 1F, 1F, 0F), List.of(pack.px, pack.py, pack.pz, pack.scale, (float) pack.flapDir, pack.spinPeriod));
    }

    @Test
    @Order(4)
    void changeRebuildsWithNewTexturesAndMissingImageBringsVanillaCapeBack() throws Exception {
        // The old textures are copied out before the reload. Afterwards every one of them must be
        // closed, and exactly three new ones must exist.
        List<class_1044> old = Host.onGame(() -> List.copyOf(Host.mc.method_1531().textures().values()));
        String oldHalo = id("halo");
        Host.configure(config(cape.toString()).replace("\"amp\":1", "\"amp\":2"));
        Recorder frame = after(() -> {});
        assertNotEquals(oldHalo, id("halo"));
        assertEquals(6, frame.quads(id("halo")).size());
        assertTrue(old.stream().allMatch(t -> t.closed));
        assertEquals(3, Host.onGame(() -> Host.mc.method_1531().textures().size()));

        // A missing halo file drops all the cosmetics: state becomes null, no textures are left,
        // the local vanilla cape comes back, and one warning is logged.
        Host.configure(config(cape.toString()).replace(halo.toString(), halo + ".missing"));
        frame = after(() -> {});
        assertTrue(frame.quads.stream().noneMatch(q -> q.layer().texture().namespace().equals("telmelin_companion")));
        assertEquals(6, frame.quads(LOCAL).size());
        assertNull(Host.onGame(Cosmetics::state));
        assertEquals(0, Host.onGame(() -> Host.mc.method_1531().textures().size()));
        assertEquals(1, Host.logged("[Telmelin] cosmétiques ignorés"));
    }
}
