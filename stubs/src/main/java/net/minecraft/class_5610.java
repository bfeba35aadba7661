/* Stand-in of the game's class_5610 (the description of a model part and its children, not the
 * real game). */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final List<class_5606.Box> boxes;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5606.Box> boxes, class_5603 transform) {
        this.boxes = boxes;
        this.transform = transform;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(List.copyOf(builder.boxes), transform);
        children.put(name, child);
        return child;
    }

    /** The part of this description, with the vanilla player texture size. */
    public class_630 createRoot() { return create(64, 64); }

    class_630 create(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.create(textureWidth, textureHeight)));
        class_630 part = new class_630(boxes, parts, textureWidth, textureHeight);
        part.method_41924(transform);
        return part;
    }
}
