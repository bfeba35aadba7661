/* The agent: the stand-in game started in a process of its own with the agent only,
 * beside the launcher stand-in; then the rules the agent rests on, called directly. */
package telmelin.agent;

import static org.junit.jupiter.api.Assertions.*;
import static telmelin.agent.TelmelinAgent.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_7077;
import org.junit.jupiter.api.Test;
import standin.servers.Launcher;

/**
 * The tests call TelmelinAgent's static members directly and change its static fields
 * (buttonLabel, the hotkey codes, bridge, lwKeyDown, lastOpen, out). State set by one test stays
 * there for the next one.
 */
class AgentTest {

    /**
     * The launcher is started with the same token "tok" as the agent and the bridge. The java
     * value differs between machines, so lines are checked against this prefix only.
     */
    static final String HELLO = "{\"type\":\"hello\",\"token\":\"tok\",\"java\":\"";
    /**
     * Tests append the expected source and the closing characters, for example OPEN + "button\"}".
     */
    static final String OPEN = "{\"type\":\"open\",\"source\":\"";

    /**
     * Reads launcher lines in 500 ms slices for up to 30 s and drops every line that lacks part,
     * so unrelated lines in between do no harm. fail throws, so the final return only satisfies
     * the compiler's String return type.
     */
    static String next(Launcher launcher, String part) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            String line = launcher.nextLine(500);
            if (line != null && line.contains(part)) return line;
        }
        return fail("no line with " + part);
    }

    @Test
    void launcherGetsHelloReadyButtonThenOpenOnAClick() throws Exception {
        // The launcher is started on port 0 and its actual port is read back through
        // launcher.port() for the agent argument.
        Launcher launcher = Launcher.start(0, "tok");
        String jars = System.getProperty("telmelin.jars");
        List<String> cp = new ArrayList<>();
        // Class-path entries under the agent jars directory are removed, so the game process
        // reaches the agent only through -javaagent.
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) if (!p.startsWith(jars)) cp.add(p);
        Path run = Files.createTempDirectory("run");
        // The agent argument has the form port:token:hotkey:language, for example
        // "<port>:tok:F9:en". The game's output goes to out.txt in the temporary run directory.
        Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-javaagent:" + jars + "/telmelin-agent.jar=" + launcher.port() + ":tok:F9:en",
                "-cp", String.join(File.pathSeparator, cp), "standin.fabric.Main", "--gameDir", run.toString())
                .redirectErrorStream(true).redirectOutput(run.resolve("out.txt").toFile()).start();
        try {
            // The order checked here is hello first, then ready with the hotkey on, then a button
            // line for the title screen, and only then the click.
            assertTrue(launcher.nextLine(30000).startsWith(HELLO));
            assertEquals("{\"type\":\"ready\",\"hotkey\":true}", launcher.nextLine(30000));
            next(launcher, "{\"type\":\"button\",\"screen\":\"title\"}");
            // xdotool clicks the real pointer at (50, 15). The test expects this to hit the
            // agent's button, because the next line must be an open with source "button".
            new ProcessBuilder("xdotool", "mousemove", "50", "15", "click", "1").start().waitFor();
            next(launcher, OPEN + "button\"}");
        } finally {
            // The game and the launcher are shut down in every case, even when an assertion
            // failed.
            game.destroy();
            launcher.stop();
        }
    }

    /**
     * Key state that down reports to the agent once lwKeyDown points at down.
     */
    static boolean keyDown;

    /**
     * Reports only code 65 as pressed. That code must equal keyLwjgl2 after setHotkey("F7") for
     * KEY_TASK to see the key.
     */
    public static boolean down(int lwjgl2Code) { return keyDown && lwjgl2Code == 65; }

    @Test
    void argumentsHotkeyCodesAndDebounce() throws Exception {
        // Before premain runs, the label is the default one. Passing "en" in the premain arguments
        // turns it into "Telmelin Menu". The Instrumentation proxy returns null for every call.
        assertEquals("Menu Telmelin", buttonLabel);
        premain(":tok:F7:en", (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Instrumentation.class}, (p, m, a) -> null));
        assertEquals("Telmelin Menu", buttonLabel);
        setHotkey("F11");
        setHotkey("f9");
        // These are the same codes that F7 gives, so the assertion expects both "F11" and
        // lowercase "f9" to leave the F7 hotkey from premain in place.
        assertArrayEquals(new int[]{296, 65, 64}, new int[]{keyGlfw, keyLwjgl2, keySdl});
        setHotkey("F10");
        assertArrayEquals(new int[]{299, 68, 67}, new int[]{keyGlfw, keyLwjgl2, keySdl});
        setHotkey("F7");

        Launcher launcher = Launcher.start(0, "tok");
        bridge = new Bridge(launcher.port(), "tok");
        lwKeyDown = AgentTest.class.getMethod("down", int.class);
        // polls 600 ms apart: pressed, held, released, pressed; then a click at once, and one 600 ms later
        for (boolean d : new boolean[]{true, true, false, true}) {
            keyDown = d;
            // Each poll moves lastOpen 600 ms back, so the debounce sees time pass. Pressed, held,
            // released, pressed should give exactly two hotkey opens, because holding the key does
            // not reopen the menu.
            lastOpen -= 600;
            KEY_TASK.run();
        }
        // This click comes right after the last hotkey open and is expected to be swallowed. The
        // second click, 600 ms later, gives the single "button" open.
        openMenu("button");
        lastOpen -= 600;
        openMenu("button");
        assertTrue(launcher.nextLine(5000).startsWith(HELLO));
        for (String via : new String[]{"hotkey", "hotkey", "button"}) assertEquals(OPEN + via + "\"}", launcher.nextLine(2000));
        // No fourth line may arrive, which shows the held key and the early click sent nothing.
        assertNull(launcher.nextLine(500));
    }

    @Test
    void bridgeSaysHelloFirstAndReconnectsAfterOneLogLine() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        out = new PrintStream(log, true, "UTF-8");
        int port;
        // The port is taken and released at once, so nothing listens on it when the bridge first
        // sends.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Bridge bridge = new Bridge(port, "tok");
        bridge.send("{\"type\":\"lost\"}");
        // Waits up to 10 s for the bridge's "injoignable" log line.
        for (long end = System.currentTimeMillis() + 10000; !log.toString("UTF-8").contains("injoignable"); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end);
        Launcher launcher = Launcher.start(port, "tok");
        assertTrue(launcher.nextLine(15000).startsWith(HELLO));
        bridge.send("{\"type\":\"kept\"}");
        // Right after the hello comes "kept", not "lost", so a message sent while the launcher was
        // away is not delivered.
        assertEquals("{\"type\":\"kept\"}", launcher.nextLine(2000));
        // Splitting with limit -1 into 2 parts means the phrase was logged exactly once across all
        // retries.
        assertEquals(2, log.toString("UTF-8").split("launcher injoignable", -1).length);
        launcher.stop();
        launcher = Launcher.start(port, "tok");
        // A second launcher on the same port gets a hello again, so the bridge reconnects more
        // than once.
        assertTrue(launcher.nextLine(10000).startsWith(HELLO));
    }

    public interface Press { void press(Object widget); }

    public static class Modern {
        public Modern(int x, int y, int w, int h, StringBuilder text, Press press) {}

        public StringBuilder text() { return null; }
    }

    public static class Legacy {
        public Legacy(int id, int x, int y, int w, int h, String label) {}
    }

    public static class Key {
        public static Key of(String key) { return new Key(); }

        public String toString() { return "translation{key='x'}"; }
    }

    @Test
    void buttonStrategyAndTextChoice() throws Exception {
        // class_7077 resolves to the builder strategy, which uses class_4185.method_46430 and
        // class_2561 text. String matches no strategy.
        assertTrue(resolveStrategy(class_7077.class));
        assertEquals(List.of(class_4185.class, class_2561.class, class_4185.class.getMethod("method_46430", class_2561.class,
                class_4185.class_4241.class)), List.of(btnClass, textType, builder));
        assertTrue(resolveStrategy(Modern.class));
        assertEquals(List.of(Modern.class, StringBuilder.class, Press.class), List.of(ctorModern.getDeclaringClass(), textType, pressIface));
        assertTrue(resolveStrategy(Legacy.class));
        assertEquals(Legacy.class, ctorLegacy.getDeclaringClass());
        assertFalse(resolveStrategy(String.class));

        // makeText builds a class_2561 literal, uses Key.of for Key, and returns a String as it
        // is. For CharSequence it takes the StringBuilder sample and yields "Menu".
        assertEquals("literal{Menu}", makeText(class_2561.class, "Menu", null).toString());
        assertInstanceOf(Key.class, makeText(Key.class, "Menu", null));
        assertEquals("Menu", makeText(String.class, "Menu", null));
        assertEquals("Menu", makeText(CharSequence.class, "Menu", new StringBuilder("x")).toString());
    }

    @Test
    void byteSearchMarksTitleAndPauseClasses() {
        assertTrue(contains(bytes("xxab"), bytes("ab")));
        // The match must be contiguous ("axb" fails), and a haystack shorter than the needle never
        // matches.
        assertFalse(contains(bytes("xxa"), bytes("ab")) || contains(bytes("axb"), bytes("ab")) || contains(bytes("a"), bytes("ab")));
        ClassLoader cl = getClass().getClassLoader();
        byte[] both = bytes("..menu.multiplayer..menu.singleplayer");
        Scanner scanner = new Scanner();
        scanner.transform(cl, "g/Title", null, null, both);
        scanner.transform(cl, "g/Pause", null, null, bytes("menu.returnToGame"));
        scanner.transform(cl, "g/Half", null, null, bytes("menu.singleplayer"));
        scanner.transform(cl, "java/Title", null, null, both);
        scanner.transform(null, "g/Boot", null, null, both);
        // A class needs both menu strings to count as a title screen, so "g/Half" is not marked.
        // The java/ class and the one with a null loader are not recorded either. Names are kept
        // with dots, and the loader is kept per class.
        assertEquals(List.of(Set.of("g.Title"), Set.of("g.Pause"), cl), List.of(titleNames, pauseNames, loaders.get("g.Title")));
    }
}
