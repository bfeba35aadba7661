/* Stand-in of the game's class_7699 (a set of features a pack asks for, not the real game). */
package net.minecraft;

import java.util.Set;

public record class_7699(Set<String> features) {
    public static class_7699 method_45397() { return new class_7699(Set.of()); }
}
