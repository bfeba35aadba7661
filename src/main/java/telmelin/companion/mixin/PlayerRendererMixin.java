/*
 * Extends the class_1007 renderer. It adds a CosmeticsLayer once the renderer is built, and
 * brackets method_4215 with Emotes.beginRender and Emotes.endRender. Inside that bracket,
 * Emotes.applyRoot runs on the pose at the end of method_4212. The text argument of method_4213 is
 * replaced by Badge.decorate, and Emotes.endRender is also called at the start of method_23205.
 */
package telmelin.companion.mixin;

import telmelin.companion.Badge;
import telmelin.companion.CosmeticsLayer;
import telmelin.companion.Emotes;

import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin extends class_922<class_742, class_591<class_742>> {

    /**
     * This constructor only lets the class compile against class_922's constructor; it is never
     * run as code of its own.
     */
    protected PlayerRendererMixin(class_5617.class_5618 context, class_591<class_742> model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void telmelin$addLayer(class_5617.class_5618 context, boolean slimModel, CallbackInfo ci) {
        // Injecting at TAIL registers the layer after the target constructor has finished, with
        // this renderer as its parent.
        method_4046(new CosmeticsLayer(this));
    }

    @Inject(
            method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"))
    private void telmelin$emoteBegin(class_742 player, float entityYaw, float partialTicks,
                                    class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        // The emote is opened at HEAD so that it is active for everything method_4215 does.
        Emotes.beginRender(player);
    }

    @Inject(
            method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("RETURN"))
    private void telmelin$emoteEnd(class_742 player, float entityYaw, float partialTicks,
                                  class_4587 pose, class_4597 buffers, int light, CallbackInfo ci) {
        // A RETURN injection runs before every return of method_4215, so the emote opened at HEAD
        // is closed on each normal exit.
        Emotes.endRender();
    }

    @Inject(
            method = "method_4212(Lnet/minecraft/class_742;Lnet/minecraft/class_4587;FFFF)V",
            at = @At("TAIL"))
    private void telmelin$emoteRoot(class_742 player, class_4587 pose, float bob,
                                   float bodyYaw, float partialTick, float scale, CallbackInfo ci) {
        // Injecting at TAIL adds the emote's root transform on top of what method_4212 has already
        // applied to the pose.
        Emotes.applyRoot(pose);
    }

    @ModifyVariable(
            method = "method_4213(Lnet/minecraft/class_742;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V",
            at = @At("HEAD"),
            argsOnly = true)
    private class_2561 telmelin$badge(class_2561 text, class_742 player) {
        // argsOnly with HEAD swaps the incoming class_2561 before the method reads it. The player
        // parameter is captured only to get its method_5667 value.
        return Badge.decorate(player.method_5667(), text);
    }

    /** Termine l'emote en cours avant ce rendu. */
    @Inject(
            method = "method_23205",
            at = @At("HEAD"))
    private void telmelin$emoteHand(CallbackInfo ci) {
        Emotes.endRender();
    }
}
