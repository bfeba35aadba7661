/*
 * Runs the mod's per-tick work at the end of each client tick of class_310: Emotes.tick and
 * Badge.tick, and SelfTest.tick when a self-test was asked for.
 */
package telmelin.companion.mixin;

import telmelin.companion.Badge;
import telmelin.companion.Emotes;
import telmelin.companion.SelfTest;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class ClientTickMixin {

    @Inject(method = "method_1574()V", at = @At("TAIL"))
    private void telmelin$tick(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        Emotes.tick(mc);
        Badge.tick(mc);
        if (SelfTest.enabled()) {
            SelfTest.tick(mc);
        }
    }
}
