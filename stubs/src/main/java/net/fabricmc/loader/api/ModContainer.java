/*
 * Stand-in of the Fabric Loader API, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

/** One mod found on the class path. */
public interface ModContainer {
    /** The root of the mod: "/" of its jar (a zip file system), or its classes folder. */
    List<Path> getRootPaths();
}
