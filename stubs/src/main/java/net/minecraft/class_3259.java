/* Stand-in of the game's class_3259 (a resource pack read from a folder or a jar's root, not the real
 * game). */
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3259 implements class_3262 {
    /** Opens the pack of a root path. */
    public static class class_8619 implements class_3288.class_7680 {
        private final Path root;

        public class_8619(Path root) { this.root = root; }

        @Override
        public class_3262 method_52424(class_9224 info) { return new class_3259(root); }
    }

    private final Path root;

    public class_3259(Path root) { this.root = root; }

    @Override
    public byte[] read(String path) throws IOException {
        Path file = root.resolve(path);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }
}
