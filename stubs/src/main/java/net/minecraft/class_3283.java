/* Stand-in of the game's class_3283 (the resource pack manager, not the real game): collects the
 * profiles that its providers hand it. */
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_3283 {
    private final Set<class_3285> field_14227;
    private Map<String, class_3288> profiles = Map.of();

    public class_3283(class_3285... providers) { field_14227 = new LinkedHashSet<>(Arrays.asList(providers)); }

    public void method_14445() {
        Map<String, class_3288> found = new LinkedHashMap<>();
        for (class_3285 provider : field_14227) provider.method_14453(p -> found.putIfAbsent(p.method_14463(), p));
        profiles = found;
    }

    public Collection<class_3288> method_14441() { return profiles.values(); }
}
