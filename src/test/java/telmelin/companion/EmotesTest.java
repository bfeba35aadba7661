/* Emotes: the wheel opened by the emote key, the emote played, its pose on the rendered
 * model and root, the camera, its fades and interruptions, and the configuration it comes from. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.game.Recorder;

class EmotesTest {

    static final String WAVE = "{\"id\":\"wave\",\"name\":\"Salut\",\"duration\":10,\"tracks\":{"
            + "\"rightArm\":[{\"t\":0,\"rot\":[0,0,120]}],\"root\":[{\"t\":0,\"pos\":[0,8,0]}]}},";
    static final String REST = "{\"id\":\"salute\",\"duration\":1,\"tracks\":{\"rightArm\":[{\"t\":0,\"rot\":[0,0,100]}]}},"
            + "{\"id\":\"keys\",\"duration\":10,\"tracks\":{\"rightArm\":[{\"t\":0,\"rot\":[0,0,0]},"
            + "{\"t\":1,\"rot\":[0,0,100],\"lin\":0},{\"t\":2,\"rot\":[0,0,0]},{\"t\":3,\"rot\":[0,0,270]}]}},"
            + "{\"id\":\"loop\",\"duration\":2,\"loop\":true,\"tracks\":{\"rightArm\":[{\"t\":0,\"lin\":1},{\"t\":2,\"rot\":[0,0,100]}]}}";
    static final String CONFIG = "{\"emotes\":{\"key\":66,\"list\":[" + WAVE + REST + "]}}";
    static String current = CONFIG;
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Host.start(CONFIG);
        Host.onGame(() -> mc.joinWorld(new class_638(true)));
    }

    static void use(String json) throws Exception {
        if (!json.equals(current)) Host.configure(json);
        current = json;
    }

    /** Real input through the X server, read by the game's GLFW callbacks (window at 0,0). */
    static void x(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    static String playing() {
        return Host.onGame(() -> Emotes.playing() == null ? null : Emotes.playing().id);
    }

    static class_5498 camera() { return Host.onGame(() -> mc.field_1690.method_31044()); }

    @Test
    void wheelPlaysAnEmoteThatPosesTheRenderedPlayerUntilInterruptedOrRemoved() throws Exception {
        use(CONFIG);
        assertEquals(class_5498.field_26664, camera());
        // Emote key held over the top slot, released there: the first emote plays, in front view.
        x("mousemove", "427", "132", "keydown", "b");
        Host.waitFor(() -> mc.field_1755 instanceof EmoteWheelScreen, 3000);
        x("keyup", "b");
        Host.waitFor(() -> Emotes.playing() != null, 3000);
        assertEquals("wave", playing());
        assertNull(Host.onGame(() -> mc.field_1755));
        assertEquals(class_5498.field_26666, camera());
        Host.sleep(400);
        float[] pose = Host.onGame(() -> new float[] {mc.playerRenderer().method_4038().field_3401.field_3674,
                (float) mc.lastFrame.quads.stream().flatMap(q -> java.util.Arrays.stream(q.corners()))
                        .mapToDouble(c -> c.y).min().orElse(0)});
        // Right arm at 120 degrees; the root track lowers the whole model by 8/16 from the feet (-1.62).
        assertArrayEquals(new float[] {(float) Math.toRadians(120), -1.62F - 0.5F - 0.25F / 16}, pose, 0.01F);

        // Moving forward interrupts it: it stops after the fade and the camera comes back.
        long t0 = System.nanoTime();
        x("keydown", "w");
        Host.waitFor(() -> Emotes.playing() == null, 3000);
        x("keyup", "w");
        assertTrue(System.nanoTime() - t0 >= 200_000_000L);
        assertEquals(class_5498.field_26664, camera());

        // A tap with the cursor in the centre hole leaves the wheel open; key 2 plays the second,
        // which ends after its second, giving the first-person view back.
        x("mousemove", "427", "228", "key", "b");
        Host.waitFor(() -> mc.field_1755 instanceof EmoteWheelScreen, 3000);
        x("key", "2");
        Host.waitFor(() -> Emotes.playing() != null, 3000);
        assertEquals("salute", playing());
        Host.waitFor(() -> Emotes.playing() == null && mc.field_1690.method_31044() == class_5498.field_26664, 3000);

        // A click in the centre hole closes the wheel without playing.
        x("key", "b");
        Host.waitFor(() -> mc.field_1755 instanceof EmoteWheelScreen, 3000);
        x("click", "1");
        Host.waitFor(() -> mc.field_1755 == null, 3000);
        assertNull(playing());

        // Removing the playing emote from the configuration stops it.
        x("key", "b");
        Host.waitFor(() -> mc.field_1755 instanceof EmoteWheelScreen, 3000);
        x("key", "1");
        Host.waitFor(() -> Emotes.playing() != null, 3000);
        use(CONFIG.replace(WAVE, ""));
        Host.waitFor(() -> Emotes.playing() == null, 3000);
        assertEquals(class_5498.field_26664, camera());

        // A malformed list leaves no emotes and no wheel, logged once over two bad reloads.
        use("{\"emotes\":{\"list\":[{\"id\":\"x\"}]}}");
        use("{\"emotes\":{\"list\":7}}");
        assertTrue(Host.onGame(() -> Emotes.list().isEmpty()));
        assertEquals(1, Host.logged("[Telmelin] émotes ignorées"));
        x("key", "b");
        Host.ticks(4);
        assertNull(Host.onGame(() -> mc.field_1755));
    }

    static void set(String name, Object value) throws Exception {
        Field f = Emotes.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Plays emote i, then renders the local player as if el seconds had passed (a fade begun at
     *  fadeFrom) and reads the right arm's roll in degrees; all in one task of the game thread (the
     *  clock runs on while it renders, hence the 1.5 degree tolerance below). */
    static float[] arm(int i, float fadeFrom, float... els) {
        return Host.onGame(() -> {
            Emotes.play(Emotes.list().get(i));
            float[] out = new float[els.length];
            for (int k = 0; k < els.length; k++) {
                set("startNanos", class_156.method_648() - (long) (els[k] * 1e9));
                set("fadeFrom", fadeFrom);
                mc.playerRenderer().method_4215(mc.field_1724, 0F, 0F, new class_4587(), new Recorder(), 0);
                out[k] = (float) Math.toDegrees(mc.playerRenderer().method_4038().field_3401.field_3674);
            }
            Emotes.stop(mc);
            return out;
        });
    }

    @Test
    void keysAreEasedOrLinearClampedAndWrappedAndWeightedByTheFades() throws Exception {
        use(CONFIG);
        // Smoothstep between keys (0.25 -> 0.15625), straight after a "lin" key, clamped after the
        // last key, 270 wrapped to -90.
        assertArrayEquals(new float[] {15.625F, 50F, 75F, 135F, -90F}, arm(2, -1F, 0.25F, 0.5F, 1.25F, 2.5F, 4F), 1.5F);
        // Fade-in over 0.2 s, full weight, then half way through an interruption fade begun at 0.4.
        assertArrayEquals(new float[] {30F, 120F}, arm(0, -1F, 0.05F, 5F), 1.5F);
        assertArrayEquals(new float[] {60F}, arm(0, 0.4F, 0.5F), 1.5F);
        // Fade-out before the duration, nothing after it; a loop repeats its time instead.
        assertArrayEquals(new float[] {25F, 0F}, arm(1, -1F, 0.95F, 2F), 1.5F);
        assertArrayEquals(new float[] {50F}, arm(3, -1F, 5F), 1.5F);
    }

    @Test
    void attackUseDamageAndBlockedStatesInterruptAndBlockedStatesRefuse() throws Exception {
        use(CONFIG);
        class_746 p = mc.field_1724;
        List<Consumer<Boolean>> blocked = List.of(b -> p.riding = b, b -> p.swimming = b, b -> p.fallFlying = b,
                b -> p.sleeping = b, b -> p.spectator = b, b -> p.method_6033(b ? 0F : 20F));
        List<Consumer<Boolean>> causes = new ArrayList<>(blocked);
        causes.addAll(List.of(b -> mc.field_1690.field_1886.method_23481(b),
                b -> mc.field_1690.field_1904.method_23481(b), b -> p.method_6033(b ? 19F : 20F)));
        for (Consumer<Boolean> cause : causes) {
            Host.onGame(() -> Emotes.play(Emotes.list().get(0)));
            assertEquals("wave", playing());
            Host.onGame(() -> cause.accept(true));
            Host.waitFor(() -> Emotes.playing() == null, 2000);
            Host.onGame(() -> cause.accept(false));
        }
        for (Consumer<Boolean> state : blocked) {
            assertNull(Host.onGame(() -> {
                state.accept(true);
                Emotes.play(Emotes.list().get(0));
                state.accept(false);
                return Emotes.playing();
            }));
        }
    }

    @Test
    void wheelHitTestFollowsTheEllipseAroundTheCentreHole() throws Exception {
        use(CONFIG);
        // 854x480 screen: centre (427, 228), radii 120 and 96, slots clockwise from the top.
        int[][] clicks = {{577, 228, 1}, {427, 320, 2}, {527, 138, 0}, {307, 198, 3}, {450, 228, 1}, {442, 238, -1}};
        String[] ids = {"wave", "salute", "keys", "loop"};
        for (int[] c : clicks) {
            assertEquals(c[2] < 0 ? null : ids[c[2]], Host.onGame(() -> {
                mc.method_1507(new EmoteWheelScreen(Emotes.list()));
                mc.field_1755.method_25402(c[0], c[1], 0);
                String id = mc.field_1755 == null && Emotes.playing() != null ? Emotes.playing().id : null;
                Emotes.stop(mc);
                return id;
            }));
        }
    }
}
