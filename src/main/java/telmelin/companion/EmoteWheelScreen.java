/*
 * Shows a list of emotes as numbered boxes spaced evenly on an ellipse around the screen centre,
 * and plays the one picked. Each frame, method_25394 recomputes the hovered index, either from
 * forcedHover or from the cursor through indexAt. The key-release handler uses that index; the
 * number keys and left clicks compute their own. All of them go through choose, which closes the
 * screen and then plays. The released flag is set at construction from Emotes.keyHeld and again on
 * key release. It separates a hold-and-release gesture from a quick tap that leaves the wheel
 * open.
 */
package telmelin.companion;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Roue de gestes : les emotes en ellipse autour du centre de l'écran, le survol coloré
 * à l'accent de la config. Le geste joue au relâchement de la touche, au clic, ou via
 * 1–8 ; {@link #forcedHover} permet de forcer le survol sans curseur.
 */
public final class EmoteWheelScreen extends class_437 {

    /** Couleur d'accent lue dans la config (« #RRGGBB »), opaque. */
    private static int accent() {
        // Any runtime failure falls back to the default colour, such as a missing key, a value
        // that is not a string, or digits that are not hex; substring(1) drops the leading #.
        try {
            String hex = Config.get().get("accent").getAsString().substring(1);
            // OR-ing in 0xFF000000 forces full alpha whatever the six hex digits are.
            return 0xFF000000 | Integer.parseInt(hex, 16);
        } catch (RuntimeException e) {
            return 0xFF2FD9C7; // accent par défaut
        }
    }

    private static int mix(int c, int dark) { // assombrit vers le fond
        // Keeps 24 % of the distance from dark to c; for example, c = 255 and dark = 13 give 13 +
        // 242 × 0.24 ≈ 71.
        return Math.round(dark + (c - dark) * 0.24f);
    }

    /**
     * Read once when the class is initialised, so later changes to the accent setting are not seen
     * by this screen.
     */
    private static final int ACCENT = accent();
    /**
     * Fill for the hovered box: each accent channel is blended toward 13, 17 and 24 respectively,
     * with 0xF0 alpha.
     */
    private static final int ACCENT_BG = 0xF0000000
            | mix(ACCENT >> 16 & 0xFF, 13) << 16
            | mix(ACCENT >> 8 & 0xFF, 17) << 8
            | mix(ACCENT & 0xFF, 24);

    /** Index forcé du survol, -1 sinon. */
    static int forcedHover = -1;

    private final List<Emotes.Emote> emotes;
    /**
     * Timestamp from method_658 taken at construction; on the first key release it is compared
     * with a 350 threshold.
     */
    private final long opened = class_156.method_658();
    /**
     * True once the wheel key is up; it starts true when the screen opens without the key held.
     */
    private boolean released;
    /**
     * Refreshed every frame by method_25394 and read on key release; −1 means no slot.
     */
    private int hovered = -1;

    public EmoteWheelScreen(List<Emotes.Emote> emotes) {
        super(class_2561.method_43470(Emotes.title()));
        this.emotes = emotes;
        this.released = !Emotes.keyHeld(); // tap rapide : bascule, pas appui tenu
    }

    @Override
    public boolean method_25421() { return false; }

    // Rayons de l'ellipse : vertical borné à 70–96 px, horizontal 1,25 fois plus large.
    private float radiusY() {
        // For example, on a 480×270 screen, 270 × 0.27 = 72.9 px, inside the bounds, which makes
        // radiusX 91.1.
        return class_3532.method_15363(Math.min(field_22789, field_22790) * 0.27f, 70f, 96f);
    }

    private float radiusX() {
        return radiusY() * 1.25f;
    }

    private int centerY() {
        // Both drawing and indexAt use this same centre, 12 px above the middle, so hits line up
        // with the boxes.
        return field_22790 / 2 - 12;
    }

    /** Index de l'emote sous la position souris, ou -1 (centre mort inclus). */
    private int indexAt(double mx, double my) {
        int n = emotes.size();
        if (n == 0) return -1;
        double dx = mx - field_22789 / 2.0, dy = my - centerY();
        if (dx * dx + dy * dy < 22 * 22) return -1; // trou central
        // angle mesuré avec des distances normalisées par les rayons de l'ellipse,
        // pour que les clics correspondent aux positions affichées
        double a = Math.toDegrees(Math.atan2(dy / radiusY(), dx / radiusX())) + 90.0;
        double step = 360.0 / n;
        // floorMod brings negative results back into range: a = −80 with 4 emotes rounds to −1 and
        // becomes 3.
        return Math.floorMod(Math.round(a / step), n);
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // fond très léger : le jeu reste lisible
        g.method_25296(0, 0, field_22789, field_22790, 0x38000000, 0x60000000);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick); // fond + éléments de l'écran
        // forcedHover takes priority over the cursor, so the highlight and the slot played on key
        // release can be set without a mouse.
        hovered = forcedHover >= 0 ? forcedHover : indexAt(mouseX, mouseY);

        int cx = field_22789 / 2, cy = centerY(), n = emotes.size();
        float rx = radiusX(), ry = radiusY();
        // liseré intérieur en pointillés discrets
        for (int i = 0; i < 48; i++) {
            // 48 single-pixel dots at 55 % of both radii trace an inner ellipse.
            double a = i * Math.PI * 2 / 48;
            int x = cx + (int) Math.round(Math.cos(a) * rx * 0.55);
            int y = cy + (int) Math.round(Math.sin(a) * ry * 0.55);
            g.method_25294(x, y, x + 1, y + 1, 0x66FFFFFF);
        }

        for (int i = 0; i < n; i++) {
            // Slot i sits at −90 + i × 360/n degrees, so slot 0 is at the top and the rest go
            // clockwise on screen; this is the layout that indexAt inverts.
            double a = Math.toRadians(-90 + i * 360.0 / n);
            int x = cx + (int) Math.round(Math.cos(a) * rx);
            int y = cy + (int) Math.round(Math.sin(a) * ry);
            String label = emotes.get(i).name;
            String num = String.valueOf(i + 1);
            int numW = field_22793.method_1727(num);
            // The width is 5 px padding, the number, a 5 px gap, the label and 7 px of right
            // padding; the height is fixed at 16 and the box is centred on the slot point.
            int w = 5 + numW + 5 + field_22793.method_1727(label) + 7, h = 16;
            int left = x - w / 2, top = y - h / 2;
            boolean on = i == hovered;
            // le survolé se remplit de la couleur d'accent
            g.method_25294(left, top, left + w, top + h, on ? ACCENT_BG : 0xD00D1118);
            g.method_49601(left, top, w, h, on ? ACCENT : 0x40FFFFFF);
            // numéro en accent, nom clair — le raccourci reste lisible sans agresser
            g.method_51433(field_22793, num, left + 5, y - 4, on ? ACCENT : 0x80FFFFFF, false);
            g.method_51433(field_22793, label, left + 5 + numW + 5, y - 4,
                    on ? 0xFFFFFFFF : 0xFFD3DAE4, true);
            if (on) // rayon d'accent vers le secteur choisi
                for (int s = 5; s < 14; s++) {
                    // Nine 2 px dots, from 25 % to 65 % of the radii, lead toward the hovered
                    // slot.
                    int px = cx + (int) Math.round(Math.cos(a) * rx * s / 20.0);
                    int py = cy + (int) Math.round(Math.sin(a) * ry * s / 20.0);
                    g.method_25294(px, py, px + 2, py + 2, ACCENT);
                }
        }

        // centre : titre de la roue
        g.method_27534(field_22793, field_22785, cx, cy - 4, 0xFFFFFFFF);
        List<String> hint = Emotes.hint();
        // The hint block ends above the wheel's top edge: ry plus 14 px plus 10 px per line above
        // the centre, but never higher than y = 4.
        int hy = Math.max(4, cy - (int) ry - 8 - 6 - hint.size() * 10);
        for (int i = 0; i < hint.size(); i++) // mode d'emploi au-dessus de la roue
            g.method_25300(field_22793, hint.get(i), cx, hy + i * 10,
                    i == 0 ? 0xD0FFFFFF : 0x90FFFFFF);
    }

    /**
     * Always closes the screen; play runs only for an index inside the list, so key 8 with five
     * emotes just closes.
     */
    private void choose(int i) {
        method_25419();
        if (0 <= i && i < emotes.size()) Emotes.play(emotes.get(i));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == Emotes.key()) { // nouvel appui sur la touche de la roue
            // While the opening press has not yet been released, further press events of the wheel
            // key are consumed without closing.
            if (released) { // ferme seulement si la touche avait déjà été relâchée
                method_25419();
            }
            return true;
        }
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) {
            // Keys 1–8 map straight to indices 0–7, whatever is hovered.
            choose(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Only the first release acts. A hovered slot is played. With nothing hovered, a release
        // more than 350 after opening cancels and closes, while an earlier one leaves the wheel
        // open as a toggle. Either way, released lets the next press close it.
        if (keyCode == Emotes.key() && !released) { // le relâchement joue le geste
            released = true;
            if (hovered >= 0) choose(hovered);
            else if (class_156.method_658() - opened > 350) method_25419(); // sinon : annulé
            // relâché plus tôt : une bascule venait d'ouvrir, la roue reste ouverte
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The hit test is recomputed here rather than reading hovered, so forcedHover does not
            // affect clicks. Any point outside the central hole maps to a slot, so only a click in
            // the hole, or one with no emotes, closes without playing.
            int idx = indexAt(mouseX, mouseY);
            if (idx >= 0) choose(idx);
            else method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
