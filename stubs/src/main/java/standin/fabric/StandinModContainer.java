/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.ModContainer;

/** A mod container with a single root path. */
public final class StandinModContainer implements ModContainer {
    private final Path root;

    public StandinModContainer(Path root) {
        this.root = root;
    }

    @Override
    public List<Path> getRootPaths() {
        return List.of(root);
    }
}
