/* Stand-in of the game's class_1921 (a render layer, not the real game): a kind and a texture. */
package net.minecraft;

public record class_1921(String kind, class_2960 texture) {
    public static class_1921 method_23578(class_2960 texture) { return new class_1921("entity_cutout_no_cull", texture); }

    public static class_1921 method_23572(class_2960 texture) { return new class_1921("entity_solid", texture); }
}
