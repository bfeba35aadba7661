/* Stand-in of the game's class_4588 (a vertex consumer, not the real game): takes the four corners
 * of a quad, already placed by the pose, with their light and overlay. */
package net.minecraft;

import org.joml.Vector3f;

public interface class_4588 {
    void quad(Vector3f[] corners, int light, int overlay);
}
