/* Stand-in of the game's class_7833 (rotation axes, not the real game). */
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface class_7833 {
    class_7833 field_40714 = a -> new Quaternionf().rotationAxis(a, new Vector3f(1, 0, 0));
    class_7833 field_40716 = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 1, 0));
    class_7833 field_40718 = a -> new Quaternionf().rotationAxis(a, new Vector3f(0, 0, 1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
