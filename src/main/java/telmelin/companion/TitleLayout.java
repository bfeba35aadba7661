/*
 * Moves the title screen's middle button block into a column near the left edge and draws a fading
 * panel behind it. apply runs after the screen's widgets exist: it checks the config, the screen
 * size and a list of other mods, picks the column, shifts every matching widget, and returns the
 * values the caller keeps for rendering. drawPanel is then called each frame with the column from
 * that Result. A null from apply means nothing was moved and nothing should be drawn.
 */
package telmelin.companion;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2588;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_7077;

/**
 * Disposition de l'accueil Telmelin : les boutons du milieu sont decales en
 * colonne a gauche, un bandeau en fondu adoucit le decor derriere eux. Ne
 * s'applique pas si un autre mod refait deja l'ecran titre.
 */
public final class TitleLayout {

    /** Colonne de lecture retenue, et decalage horizontal a appliquer au bouton Realms. */
    public record Result(int colX, int realmsDx) {}

    private TitleLayout() {
    }

    /**
     * If FabricLoader reports any of these mod ids as loaded, apply returns null before touching a
     * widget.
     */
    private static final String[] OWN_TITLE_MODS = {"fancymenu", "drippyloadingscreen"};

    /**
     * @return la colonne de lecture et le decalage Realms, ou {@code null} si la
     * disposition est desactivee, l'ecran trop petit, une autre refonte chargee
     * ou aucun bloc de boutons trouve
     */
    public static Result apply(List<? extends class_364> children, int width, int height) {
        if (!Config.layoutTelmelin() || width < 380 || height < 230) {
            return null;
        }
        for (String id : OWN_TITLE_MODS) {
            if (FabricLoader.getInstance().isModLoaded(id)) {
                return null;
            }
        }
        // y0 = height/4 + 48 is the band's reference top. With height 240 it is 108, so a widget
        // is kept if its top is from 104 to 268.
        int y0 = height / 4 + 48;
        // The column gets 7% of the width, and never less than 32. Width 480 gives round(33.6) =
        // 34, and width 400 gives 28, which is raised to 32.
        int colX = Math.max(32, Math.round(width * 0.07f));
        // dx moves a 200-wide block centred on the screen, whose left edge is width/2 - 100, onto
        // colX. With width 480 that is 34 - 140 = -106.
        int dx = colX - (width / 2 - 100);
        List<class_339> block = new ArrayList<>();
        for (class_364 child : children) {
            // Widgets of type class_7077 are never collected, so they never move.
            if (child instanceof class_339 w && !(w instanceof class_7077)) {
                int cx = w.method_46426() + w.method_25368() / 2;
                // A widget also has to be centred within 140 px of the screen's middle.
                if (w.method_46427() >= y0 - 4 && w.method_46427() <= y0 + 160 && Math.abs(cx - width / 2) <= 140) {
                    block.add(w);
                }
            }
        }
        // If the block is empty or holds only widgets 20 px wide or narrower, it is not taken as
        // the button block. Nothing has moved yet, so returning null leaves the screen untouched.
        if (block.stream().noneMatch(w -> w.method_25368() > 20)) {
            return null;
        }
        int realmsDx = 0;
        for (class_339 w : block) {
            w.method_46421(w.method_46426() + dx);
            // realmsDx stays 0 unless a moved widget's message is a class_2588 whose method_11022
            // gives "menu.online". In that case the caller shifts its separate rendering by the
            // same dx.
            if (w.method_25369().method_10851() instanceof class_2588 text && "menu.online".equals(text.method_11022())) {
                realmsDx = dx;
            }
        }
        return new Result(colX, realmsDx);
    }

    /** Bandeau de lecture : s'efface vers la droite, son opacite suit le fondu de l'ecran. */
    public static void drawPanel(class_332 g, int colX, int height, float alpha) {
        // The panel spans from x = 0 past the column, with a margin of at least 40 px. For colX 34
        // that is 34 + 200 + 40 = 274.
        int panelRight = colX + 200 + Math.max(40, colX);
        int steps = 32;
        for (int i = 0; i < steps; i++) {
            // Both bounds use the same integer formula, so the strips touch without gaps, and the
            // last one ends exactly at panelRight.
            int x0 = panelRight * i / steps;
            int x1 = panelRight * (i + 1) / steps;
            // Dividing by steps - 1 makes t run from 0 on the first strip to exactly 1 on the
            // last.
            float t = (float) i / (steps - 1);
            // The alpha falls off as 1 - t², so it stays dark on the left and drops fast near the
            // edge. At alpha 1 the first strip gets 150 and the last gets 0.
            int a = Math.round(150f * alpha * (1f - t * t));
            if (a > 0) {
                // a goes into the top byte, above the fixed low 24 bits. Zero-alpha strips were
                // already skipped.
                g.method_25294(x0, 0, x1, height, (a << 24) | 0x05060A);
            }
        }
    }
}
