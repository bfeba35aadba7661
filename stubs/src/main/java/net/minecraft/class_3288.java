/* Stand-in of the game's class_3288 (a resource pack profile, not the real game). */
package net.minecraft;

import java.util.List;

public class class_3288 {
    /** Where a pack is put in the list. */
    public enum class_3289 { field_14281, field_14280 }

    /** Opens the pack. */
    public interface class_7680 {
        class_3262 method_52424(class_9224 info);
    }

    /** What the pack says of itself. */
    public record class_7679(class_2561 description, class_3281 compatibility, class_7699 features, List<String> overlays) {}

    private final class_9224 info;
    private final class_7680 factory;
    private final class_7679 metadata;
    private final class_9225 position;

    public class_3288(class_9224 info, class_7680 factory, class_7679 metadata, class_9225 position) {
        this.info = info;
        this.factory = factory;
        this.metadata = metadata;
        this.position = position;
    }

    public String method_14463() { return info.id(); }

    public class_3262 method_14458() { return factory.method_52424(info); }
}
