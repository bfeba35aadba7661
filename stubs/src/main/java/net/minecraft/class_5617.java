/* Stand-in of the game's class_5617 (makes an entity renderer, not the real game). */
package net.minecraft;

public interface class_5617 {
    /** What a renderer is built with. */
    class class_5618 {
        public class_630 method_32167(boolean slim) { return class_572.shape(0F, slim).method_32111().createRoot(); }
    }
}
