/*
 * Adds BadgePack.source() to the providers of the game's resource-pack manager class_3283 once it
 * is built, so that the mod's own pack, with the badge font, is found like any other.
 */
package telmelin.companion.mixin;

import java.util.Set;

import telmelin.companion.BadgePack;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3283.class)
public abstract class PackManagerMixin {

    @Shadow @Final private Set<class_3285> field_14227;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void telmelin$addBadgePack(class_3285[] providers, CallbackInfo ci) {
        field_14227.add(BadgePack.source());
    }
}
