/*
 * Stand-in of the Fabric Loader API, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package net.fabricmc.api;

/** A client entrypoint: named under "entrypoints.client" in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
