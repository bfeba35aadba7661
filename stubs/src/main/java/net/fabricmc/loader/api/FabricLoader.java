/*
 * Stand-in of the Fabric Loader API, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package net.fabricmc.loader.api;

import java.util.Optional;

import standin.fabric.StandinLoader;

/** Answers questions about the mods, from the fabric.mod.json files on the class path. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandinLoader.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);
}
