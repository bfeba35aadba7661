/*
 * Hands every key event of the keyboard handler class_309 to Emotes.onKey before the game sees it,
 * whether a screen is open or not.
 */
package telmelin.companion.mixin;

import telmelin.companion.Emotes;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {

    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"))
    private void telmelin$key(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        Emotes.onKey(key, action, modifiers);
    }
}
