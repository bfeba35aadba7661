/* Stand-in of the game's class_7196 (starts a new world in the client, not the real game): makes the
 * world, the local player and the connection, and closes the screen. */
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) { this.client = client; }

    public void method_41895(String levelName, class_1940 info, class_5285 options,
            Function<class_5455, class_7723> dimensions, class_437 parent) {
        class_7723 dims = dimensions.apply(new class_5455());
        client.joinWorld(new class_638(dims.flat()));
    }
}
