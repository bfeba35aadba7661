/* Stand-in of the game's class_9224 (a pack's id, title and source, not the real game). */
package net.minecraft;

import java.util.Optional;

public record class_9224(String id, class_2561 title, class_5352 source, Optional<String> knownPack) {}
