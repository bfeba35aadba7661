/* Part of the stand-in game (not the real game): starts the client from its arguments (--gameDir,
 * --username, --uuid, --width, --height), on this thread or on a game thread of its own. */
package standin.game;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;
import net.minecraft.class_320;

public final class Game {
    private Game() {}

    private static String arg(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--" + name)) return args[i + 1];
        return fallback;
    }

    private static class_310 create(String[] args) {
        String name = arg(args, "username", "Player");
        String uuid = arg(args, "uuid", null);
        UUID id = uuid != null ? UUID.fromString(uuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"))
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        File dir = new File(arg(args, "gameDir", "."));
        dir.mkdirs();
        return new class_310(dir, new class_320(name, id), Integer.parseInt(arg(args, "width", "854")),
                Integer.parseInt(arg(args, "height", "480")));
    }

    /** Runs the game on this thread, then ends the process. */
    public static void run(String[] args) {
        create(args).run();
        System.exit(0);
    }

    /** Starts the game on a thread of its own and hands back the client once its window is up. */
    public static class_310 start(String... args) {
        CompletableFuture<class_310> ready = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            class_310 mc;
            try {
                mc = create(args);
            } catch (Throwable t) {
                ready.completeExceptionally(t);
                return;
            }
            ready.complete(mc);
            mc.run();
        }, "Render thread");
        thread.setDaemon(true);
        thread.start();
        return ready.join();
    }
}
