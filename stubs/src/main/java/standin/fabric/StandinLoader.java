/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** The FabricLoader answered from the mods found by ModInfo. */
public final class StandinLoader implements FabricLoader {
    public static final StandinLoader INSTANCE = new StandinLoader();

    private StandinLoader() {
    }

    @Override
    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        for (ModInfo mod : ModInfo.all()) {
            if (mod.id.equals(id)) {
                return Optional.of(new StandinModContainer(mod.root));
            }
        }
        return Optional.empty();
    }
}
