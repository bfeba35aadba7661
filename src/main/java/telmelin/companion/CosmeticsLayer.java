/*
 * Draws a cape and configured accessory groups over a player model, as a render layer. Each frame,
 * method_4199 checks Cosmetics.appliesTo and reads the shared Cosmetics.state(). It draws the cape
 * through renderCape. Then, for each group, it attaches the group to the head or body part of the
 * parent model so it follows that part's animation. It adds bob, spin, flap and sway motion
 * derived from ageInTicks and renders the group's part. Any throwable is caught and logged once,
 * through the static warned flag shared by every instance.
 */
package telmelin.companion;

import net.minecraft.class_1304;
import net.minecraft.class_1664;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;

/**
 * Cape vanilla + accessoires greffés sur la tête ou le buste. Les accessoires suivent
 * le vrai modèle du joueur car on rend le modèle parent de la couche.
 */
public final class CosmeticsLayer extends class_3887<class_742, class_591<class_742>> {

    /**
     * Set after the first logged failure, so a broken asset that fails every frame logs only once
     * across all layers.
     */
    private static boolean warned;

    public CosmeticsLayer(class_3883<class_742, class_591<class_742>> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, class_742 player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Seuls les joueurs retenus par Cosmetics.appliesTo reçoivent les cosmétiques.
        if (!Cosmetics.appliesTo(player)) return;
        // The whole drawing pass is guarded: a failure skips the remaining cosmetics for this
        // frame instead of propagating.
        // Pose frames pushed and not yet popped, so that a failure can pop them.
        int open = 0;
        try {
            Cosmetics.State s = Cosmetics.state();
            if (s == null) return;
            // La cape est masquée par des élytres ; chaque groupe peut l'être selon hideWith
            // (« helmet » sous un casque, « chest » avec des élytres).
            boolean elytra = player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833);
            boolean helmet = !player.method_6118(class_1304.field_6169).method_7960();
            // The cape needs three things: a cape texture in the state, no elytra in the chest
            // slot, and the player's method_7348 check for field_7559 to pass.
            if (s.cape != null && !elytra && player.method_7348(class_1664.field_7559)) {
                open++; // renderCape pushes a frame, popped when it returns normally
                renderCape(pose, buffers, light, player, partialTick, s);
                open--;
            }
            // Ticks become seconds at 20 ticks per second, and every period below is in seconds;
            // for example, ageInTicks 30 gives t = 1.5.
            float t = ageInTicks / 20.0f;
            for (Cosmetics.Group g : s.groups) {
                if ("helmet".equals(g.hideWith) && helmet) continue;
                if ("chest".equals(g.hideWith) && elytra) continue;
                // Each group gets its own pose frame, popped after rendering, so its transforms
                // never leak into the next group.
                pose.method_22903();
                open++;
                if (g.head) {
                    method_17165().field_3398.method_22703(pose);
                } else {
                    method_17165().field_3391.method_22703(pose);
                }
                // balancement vertical périodique
                float bob = g.bobPeriod > 0
                        ? class_3532.method_15374((t / g.bobPeriod + g.bobPhase) * 6.2831855f) * g.bobAmp : 0f;
                // Offsets are in model pixels and are divided by 16 to get block units. With
                // bobPeriod 2, bobAmp 1 and phase 0, at t = 0.5 the sine argument is π/2, so the
                // part is lifted by 1/16.
                pose.method_46416(g.px / 16f, (g.py + bob) / 16f, g.pz / 16f);
                // rotation propre autour du pivot puis battement
                if (g.spinPeriod != 0f)
                    pose.method_22907(class_7833.field_40716.rotationDegrees((t / g.spinPeriod % 1f) * 360f));
                // The spin above uses the elapsed fraction of its period, so spinPeriod 4 at t = 5
                // gives 0.25 turn, or 90 degrees, and a negative period turns the other way. Flap
                // is a sine on its own period, signed by flapDir and added to the Y rotation.
                float flap = g.flapPeriod > 0
                        ? class_3532.method_15374(t / g.flapPeriod * 6.2831855f) * g.flapAmp * g.flapDir : 0f;
                // Fixed rotations are applied in Z, Y, X order after the translation and spin;
                // changing the order changes the result whenever several angles are non-zero.
                pose.method_22907(class_7833.field_40718.rotationDegrees(g.rz));
                pose.method_22907(class_7833.field_40716.rotationDegrees(g.ry + flap));
                pose.method_22907(class_7833.field_40714.rotationDegrees(g.rx));
                if (g.swayPeriod > 0) // balancier optionnel autour de X ou de Z
                    pose.method_22907((g.swayX ? class_7833.field_40714 : class_7833.field_40718).rotationDegrees(
                            class_3532.method_15374((t / g.swayPeriod + g.swayPhase) * 6.2831855f) * g.swayAmp));
                // Scaling comes last, so the pixel offsets already applied are not scaled.
                if (g.scale != 1f) pose.method_22905(g.scale, g.scale, g.scale);
                // When glow is set, the light value is replaced by 0xF000F0, full block and sky
                // light, so the part stays bright in the dark.
                g.part.method_22698(pose,
                        buffers.getBuffer(class_1921.method_23578(g.texture)),
                        g.glow ? 0xF000F0 : light, class_4608.field_21444);
                pose.method_22909();
                open--;
            }
        } catch (Throwable e) { // un asset cassé ne doit pas faire crasher le rendu du joueur
            for (; open > 0; open--) pose.method_22909();
            if (!warned) TelmelinCompanion.LOG.warn("[Telmelin] rendu des cosmétiques interrompu", e);
            warned = true;
        }
    }

    /** Cape calquée sur la couche de cape vanilla (inclinaison selon le mouvement). */
    private void renderCape(class_4587 pose, class_4597 buffers, int light, class_742 p,
            float partialTick, Cosmetics.State s) {
        pose.method_22903();
        // pendant une emote qui anime le corps, la cape suit le buste
        if (Emotes.bodyAnimated()) method_17165().field_3391.method_22703(pose);
        // Moves the cape 0.125 block back before any tilt is applied, so it rotates around that
        // point.
        pose.method_46416(0.0f, 0.0f, 0.125f);
        // dx, dy and dz are, per axis, the difference between two values interpolated at
        // partialTick: one from a pair of p's fields and one from the previous and current
        // coordinate.
        double dx = class_3532.method_16436(partialTick, p.field_7524, p.field_7500)
                - class_3532.method_16436(partialTick, p.field_6014, p.method_23317());
        double dy = class_3532.method_16436(partialTick, p.field_7502, p.field_7521)
                - class_3532.method_16436(partialTick, p.field_6036, p.method_23318());
        double dz = class_3532.method_16436(partialTick, p.field_7522, p.field_7499)
                - class_3532.method_16436(partialTick, p.field_5969, p.method_23321());
        // bodyYaw is an angle in degrees interpolated by method_17821; sin and negCos are its sine
        // and negated cosine, since 0.017453292 is π/180.
        float bodyYaw = class_3532.method_17821(partialTick, p.field_6220, p.field_6283);
        double sin = class_3532.method_15374(bodyYaw * 0.017453292f);
        double negCos = -class_3532.method_15362(bodyYaw * 0.017453292f);
        // Vertical difference times 10, clamped to −6..32; dy = 0.5 gives 5 degrees.
        float tilt = class_3532.method_15363((float) dy * 10.0f, -6.0f, 32.0f);
        // forward is the motion along the facing axis, times 100 and clamped to 0..150; side is the
        // perpendicular motion, clamped to ±20.
        float forward = class_3532.method_15363((float) (dx * sin + dz * negCos) * 100.0f, 0.0f, 150.0f);
        float side = class_3532.method_15363((float) (dx * negCos - dz * sin) * 100.0f, -20.0f, 20.0f);
        float bob = class_3532.method_16439(partialTick, p.field_7505, p.field_7483);
        // Adds a sway: the sine of an interpolated value times 6, scaled by 32 and by the
        // interpolated bob.
        tilt += class_3532.method_15374(class_3532.method_16439(partialTick, p.field_6039, p.field_5973) * 6.0f) * 32.0f * bob;
        // When method_18276 is true, another 25 degrees of tilt is added.
        if (p.method_18276()) tilt += 25.0f;
        // The total tilt around X is 6 + forward/2 + tilt, so forward = 40 and tilt = 5 give 31
        // degrees. The side value is split between a Z roll and the 180-degree Y turn that faces
        // the cape backward.
        pose.method_22907(class_7833.field_40714.rotationDegrees(6.0f + forward / 2.0f + tilt));
        pose.method_22907(class_7833.field_40718.rotationDegrees(side / 2.0f));
        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0f - side / 2.0f));
        method_17165().method_2823(pose,
                buffers.getBuffer(class_1921.method_23572(s.cape)), light, class_4608.field_21444);
        pose.method_22909();
    }
}
