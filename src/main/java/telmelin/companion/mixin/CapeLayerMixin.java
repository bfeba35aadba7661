/*
 * Stops the cape render method of class_972 at its first instruction for any player that
 * Cosmetics.replacesCape accepts. For that player this layer draws nothing, while other players
 * render as usual.
 */
package telmelin.companion.mixin;

import telmelin.companion.Cosmetics;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_972.class)
public abstract class CapeLayerMixin {

    @Inject(
            method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_742;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true)
    private void telmelin$replace(class_4587 pose, class_4597 buffers, int light, class_742 player,
                                 float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                 float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body, so none of its drawing happens for this
        // player.
        if (Cosmetics.replacesCape(player)) {
            ci.cancel();
        }
    }
}
