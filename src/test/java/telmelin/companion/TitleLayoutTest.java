/* Title-screen layout: the button block in the left column, the panel behind it, logo, splash
 * and Realms following it; nothing moves on a small screen, without the setting or for narrow widgets. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_4399;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_8020;
import net.minecraft.class_8519;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitleLayoutTest {

    @BeforeAll
    static void start() throws Exception {
        Host.start("{\"layout\":\"telmelin\"}");
        Host.waitFor(() -> first(40, class_8020.COLOR) >= 0, 5000); // fondu terminé : logo opaque
    }

    /** First x drawn in exactly this colour on row y of the last frame, -1 if none. */
    static int first(int y, int color) {
        for (int x = 0; x < 854; x++) if (Host.mc.method_1522().image.getRGB(x, y) == color) return x;
        return -1;
    }

    /** Block x, logo x, Realms icon x, and 1 if the panel darkens the left edge, in the last frame. */
    static int[] look(int h) {
        return Host.onGame(() -> new int[]{((class_339) Host.mc.field_1755.method_25396().get(0)).method_46426(),
                first(40, class_8020.COLOR), first(h / 4 + 105, class_4399.COLOR),
                Host.mc.method_1522().image.getRGB(1, h - 5) != class_442.PANORAMA ? 1 : 0});
    }

    /** Lays the title screen out again at w x h, as a resize does, then looks. */
    static int[] seen(int w, int h) {
        Host.onGame(() -> Host.mc.field_1755.method_25423(Host.mc, w, h));
        Host.ticks(2);
        return look(h);
    }

    static class_339 button(int x, int w) {
        return class_4185.method_46430(class_2561.method_43470("b"), b -> {}).method_46434(x, 168, w, 20).method_46431();
    }

    @Test
    @Order(1)
    void at854x480TheBlockGoesToTheLeftColumnAndTheRestFollows() {
        // Colonne x = max(32, 7 % de 854) = 60, soit dx = 60 - 327 = -267 : logo 299 -> 32 (centré
        // sur 160), splash 490 -> 223, Realms 513 -> 246 ; le bandeau s'arrête à 60 + 200 + 60.
        assertArrayEquals(new int[]{60, 32, 246, 1}, look(480));
        assertEquals(List.of(60, 60, 60, 60, 162, 774), Host.onGame(() -> Host.mc.field_1755.method_25396().stream()
                .map(c -> ((class_339) c).method_46426()).toList())); // le texte (class_7077) reste à droite
        assertEquals(223, Host.onGame(() -> first(72, class_8519.COLOR)));
        assertEquals(class_442.PANORAMA, (int) Host.onGame(() -> Host.mc.method_1522().image.getRGB(320, 300)));
    }

    @Test
    @Order(2)
    void nothingMovesOnASmallScreenWithoutTheSettingOrForNarrowWidgets() throws Exception {
        assertArrayEquals(new int[]{32, 4, 218, 1}, seen(380, 230));
        assertArrayEquals(new int[]{89, 61, 275, 0}, seen(379, 230));
        assertArrayEquals(new int[]{90, 62, 276, 0}, seen(380, 229));

        class_339 narrow = button(417, 20), text = new class_7077(327, 192, 200, 10, class_2561.method_43470("t"), b -> {}, null);
        assertNull(TitleLayout.apply(List.of(narrow, text), 854, 480));
        assertEquals(List.of(417, 327), List.of(narrow.method_46426(), text.method_46426()));
        assertEquals(new TitleLayout.Result(60, 0), TitleLayout.apply(List.of(button(417, 21)), 854, 480));

        Host.configure("{}");
        assertArrayEquals(new int[]{327, 299, 513, 0}, seen(854, 480));
    }
}
