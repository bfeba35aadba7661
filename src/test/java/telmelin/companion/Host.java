/*
 * Test helper: starts the stand-in game with the mod the way the loader does (entrypoints, then the
 * game), in this JVM on a game thread of its own or as a process of its own, with a configuration
 * file, and keeps what the mod logs.
 */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;
import standin.game.Game;

final class Host {

    /** Every line written to the standard error stream since start, where the mod logs. */
    static final List<String> LOG = new CopyOnWriteArrayList<>();
    static Path dir;
    static Path config;
    static class_310 mc;

    private Host() {}

    /** Writes the configuration (none if null), runs the mod's entrypoint, then starts the game. */
    static class_310 start(String configJson, String... gameArgs) throws IOException {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public void flush() {
                String text = toString(StandardCharsets.UTF_8);
                reset();
                err.print(text);
                LOG.addAll(Arrays.asList(text.split("\n")));
            }
        }, true, StandardCharsets.UTF_8));
        dir = Files.createTempDirectory("telmelin");
        config = dir.resolve("companion.json");
        if (configJson != null) Files.writeString(config, configJson);
        System.setProperty("telmelin.companion", config.toString());
        standin.fabric.Main.initialize();
        List<String> args = new ArrayList<>(List.of(gameArgs));
        args.addAll(List.of("--gameDir", dir.toString()));
        mc = Game.start(args.toArray(new String[0]));
        return mc;
    }

    /** Replaces the configuration and waits until the mod has read it. */
    static void configure(String json) throws IOException {
        int before = Config.generation();
        Files.writeString(config, json);
        Files.setLastModifiedTime(config, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 1000));
        waitFor(() -> Config.generation() != before, 5000);
    }

    /** Runs a task on the game thread and hands back its result. */
    static <T> T onGame(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        mc.execute(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void onGame(Runnable task) {
        onGame(() -> {
            task.run();
            return null;
        });
    }

    /** Waits for a condition, checked on the game thread, and fails after the time given. */
    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!onGame(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) fail("condition not met within " + millis + " ms");
            sleep(20);
        }
    }

    /** Waits for some client ticks to pass. */
    static void ticks(int n) {
        long target = mc.ticks + n;
        waitFor(() -> mc.ticks >= target, n * 100L + 2000);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static long logged(String part) {
        return LOG.stream().filter(line -> line.contains(part)).count();
    }

    /** Runs the stand-in game with the mod in a process of its own, as the README starts it, and
     *  hands back all it printed once it has exited. */
    static List<String> launch(List<String> jvmArgs, String... gameArgs) throws Exception {
        String classPath = System.getProperty("java.class.path");
        String standin = Arrays.stream(classPath.split(java.io.File.pathSeparator))
                .filter(p -> p.contains("telmelin-standin")).findFirst().orElseThrow();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + standin));
        command.addAll(jvmArgs);
        command.addAll(List.of("-cp", classPath, "standin.fabric.Main"));
        command.addAll(List.of(gameArgs));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] out = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return List.of(new String(out, StandardCharsets.UTF_8).split("\n"));
    }
}
