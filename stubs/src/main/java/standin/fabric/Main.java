/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import net.fabricmc.api.ClientModInitializer;

/** Starts the client: runs every mod's client entrypoints, then the game. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        initialize();
        standin.game.Game.run(args);
    }

    /** Runs every mod's client entrypoints, as the loader does before the game starts. */
    public static void initialize() {
        for (ModInfo mod : ModInfo.all()) {
            for (String name : mod.clientEntrypoints) {
                Object entrypoint;
                try {
                    Class<?> type = Class.forName(name, true, ClassLoader.getSystemClassLoader());
                    entrypoint = type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create the client entrypoint " + name
                            + " of mod " + mod.id, e);
                }
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
    }
}
