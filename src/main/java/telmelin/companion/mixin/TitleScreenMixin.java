/*
 * Builds the Telmelin title screen layout. When the screen initialises, it asks TitleLayout.apply
 * for a column and stores the column and the Realms offset. During rendering it draws the panel,
 * re-centres two draw calls on the column, and wraps the class_4399 render in a translated pose.
 * The shared telmelin$colX field switches everything: -1 means no layout, and every render hook
 * then passes through unchanged.
 */
package telmelin.companion.mixin;

import telmelin.companion.TelmelinCompanion;
import telmelin.companion.TitleLayout;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * L'accueil Telmelin : applique la disposition de {@link TitleLayout}, puis
 * recentre le logo et la splash sur la colonne, decale le bouton Realms et
 * dessine le bandeau en fondu derriere les boutons.
 */
@Mixin(class_442.class)
public abstract class TitleScreenMixin extends class_437 {

    /**
     * This field is passed to drawPanel as the panel's alpha.
     */
    @Shadow private float field_49514;

    /**
     * -1 means no active layout; any value of 0 or more is the column's left edge.
     */
    @Unique private int telmelin$colX = -1;
    /**
     * This value is read only while telmelin$colX is 0 or more, so a stale value left from an
     * earlier init is never used.
     */
    @Unique private int telmelin$realmsDx;

    /**
     * Because the flag is static, a failing layout is logged only once across all title screen
     * instances.
     */
    @Unique private static boolean telmelin$warned;

    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void telmelin$layout(CallbackInfo ci) {
        // The flag is reset first, so a re-init where apply returns null or throws leaves every
        // render hook off.
        telmelin$colX = -1;
        try {
            TitleLayout.Result result = TitleLayout.apply(this.method_25396(), this.field_22789, this.field_22790);
            if (result != null) {
                telmelin$colX = result.colX();
                telmelin$realmsDx = result.realmsDx();
            }
        } catch (Throwable error) {
            if (!telmelin$warned) {
                TelmelinCompanion.LOG.warn("[Telmelin] disposition de l'écran titre ignorée", error);
            }
            // The flag is set after logging, so later failures stay silent.
            telmelin$warned = true;
        }
    }

    /**
     * Injecting after the method_57728 call means everything drawn later in the render method
     * lands above the panel.
     */
    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_442;method_57728(Lnet/minecraft/class_332;F)V",
                     shift = At.Shift.AFTER))
    private void telmelin$panel(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (telmelin$colX >= 0) {
            TitleLayout.drawPanel(g, telmelin$colX, this.field_22790, this.field_49514);
        }
    }

    @ModifyArg(method = "method_25394(Lnet/minecraft/class_332;IIF)V",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/class_8020;method_48209(Lnet/minecraft/class_332;IF)V"),
               index = 1)
    private int telmelin$logoWidth(int width) {
        // The width argument becomes 2 * (colX + 100), so its half is the middle of the 200-wide
        // column. For example, colX 34 gives 268, centred at 134.
        return telmelin$colX >= 0 ? 2 * (telmelin$colX + 100) : width;
    }

    /** Splash centree sur la colonne. */
    @ModifyArg(method = "method_25394(Lnet/minecraft/class_332;IIF)V",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/class_8519;method_51453(Lnet/minecraft/class_332;ILnet/minecraft/class_327;I)V"),
               index = 1)
    private int telmelin$splashWidth(int width) {
        return telmelin$colX >= 0 ? 2 * (telmelin$colX + 100) : width;
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_4399;method_25394(Lnet/minecraft/class_332;IIF)V"))
    private void telmelin$realmsBefore(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (telmelin$colX >= 0) {
            // The pose is pushed before the Realms render and translated by realmsDx on x. The
            // translation is zero when no menu.online button moved.
            g.method_51448().method_22903();
            g.method_51448().method_46416(telmelin$realmsDx, 0.0F, 0.0F);
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_4399;method_25394(Lnet/minecraft/class_332;IIF)V",
                     shift = At.Shift.AFTER))
    private void telmelin$realmsAfter(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (telmelin$colX >= 0) {
            // This hook tests the same telmelin$colX condition as the hook before the Realms
            // render, so every push is matched by exactly one pop.
            g.method_51448().method_22909();
        }
    }
}
