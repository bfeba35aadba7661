/* Stand-in of the game's class_634 (the client's connection, not the real game): the online players,
 * kept by id. */
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> field_3693 = new LinkedHashMap<>();

    public Collection<class_640> method_2880() { return field_3693.values(); }

    public void addPlayer(class_640 entry) { field_3693.put(entry.method_2966().getId(), entry); }
}
