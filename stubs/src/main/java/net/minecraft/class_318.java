/* Stand-in of the game's class_318 (the screenshot recorder, not the real game): writes the frame
 * as a PNG under the run directory's screenshots folder. */
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class class_318 {
    private class_318() {}

    public static void method_22690(File runDirectory, String fileName, class_276 frame, Consumer<class_2561> receiver) {
        File file = new File(new File(runDirectory, "screenshots"), fileName);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(frame.image, "png", file);
            receiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            receiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e));
        }
    }
}
