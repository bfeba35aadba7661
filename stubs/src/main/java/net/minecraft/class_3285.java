/* Stand-in of the game's class_3285 (a source of resource packs, not the real game). */
package net.minecraft;

import java.util.function.Consumer;

public interface class_3285 {
    void method_14453(Consumer<class_3288> add);
}
