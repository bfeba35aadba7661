/*
 * Runs Emotes.applyModel on the class_591 model after method_17087 has finished for an entity.
 * This way, whatever applyModel changes is not overwritten later by that method.
 */
package telmelin.companion.mixin;

import telmelin.companion.Emotes;

import net.minecraft.class_1309;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class PlayerModelMixin {

    @Inject(
            method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V",
            at = @At("TAIL"))
    private void telmelin$emote(class_1309 entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                               float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The cast goes through Object because, at compile time, the mixin class is not a
        // class_591.
        Emotes.applyModel((class_591<?>) (Object) this);
    }
}
