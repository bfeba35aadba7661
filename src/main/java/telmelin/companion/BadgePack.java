/*
 * Supplies a resource pack built from the mod's own files so that the badge font can be found. Any
 * failure while registering switches off only the badge, through BadgeClient.disable, and leaves
 * the rest of the mod running.
 */
package telmelin.companion;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3259;
import net.minecraft.class_3281;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_7699;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

/** Pack de ressources intégré au mod, qui fournit la police du badge. */
public final class BadgePack {

    private BadgePack() {}

    public static class_3285 source() {
        // The returned source passes each pack to the consumer it is given. The try keeps an
        // exception from register from reaching that caller.
        return add -> {
            try {
                register(add);
            } catch (Throwable t) {
                /* un échec désactive le badge seul — le mod et le reste survivent. */
                TelmelinCompanion.LOG.warn("[Telmelin] police du badge indisponible", t);
                BadgeClient.disable();
            }
        };
    }

    private static void register(Consumer<class_3288> add) {
        // When no container named "telmelin_companion" is found, nothing is added and no error is
        // raised, so the badge stays enabled.
        FabricLoader.getInstance().getModContainer("telmelin_companion").ifPresent(mod -> {
            class_9224 info = new class_9224("telmelin_companion", class_2561.method_43470("Telmelin"),
                    class_5352.field_25348, Optional.empty());
            class_3288.class_7679 meta = new class_3288.class_7679(class_2561.method_43470("Badge Telmelin"),
                    class_3281.field_14224, class_7699.method_45397(), List.of());
            // Only the first of the mod's root paths serves as the pack's files.
            add.accept(new class_3288(info, new class_3259.class_8619(mod.getRootPaths().get(0)), meta,
                    new class_9225(true, class_3288.class_3289.field_14281, false)));
        });
    }
}
