/* Stand-in of the game's class_3262 (an open resource pack, not the real game): its files by path. */
package net.minecraft;

import java.io.IOException;

public interface class_3262 {
    /** The bytes of a file of the pack, such as "assets/ns/font/x.json", or null. */
    byte[] read(String path) throws IOException;
}
