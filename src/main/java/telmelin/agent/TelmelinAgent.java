/*
 * Runs inside the game's JVM as a Java agent and adds a menu button and a hotkey without knowing
 * any game class names in advance. premain registers a Scanner that records classes holding the
 * title or pause translation keys, then starts a daemon thread running loop. Until the game
 * instance is known, loop calls discover; once init has set mc, screenBase and screenPaths, each
 * cycle classifies the current screen, injects the button, polls clicks and the hotkey, and sends
 * stats through Bridge. All state is static and shared between that thread, class-loading threads
 * and the game thread, which receives widget and window work.
 */
package telmelin.agent;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Code injecte dans la JVM du jeu au demarrage. Il trouve Minecraft tout seul
 * dans le classpath (par son marqueur : les textes "menu.singleplayer" et
 * "menu.multiplayer" pour l'ecran titre, "menu.returnToGame" pour le menu
 * pause), expose l'etat du jeu a Telmelin et ajoute le bouton "Menu Telmelin"
 * directement dans les menus du jeu, sans mod ni datapack.
 *
 * Aucune reference de classe n'est figee dans ce code : tout est decouvert
 * par introspection.
 */
public final class TelmelinAgent {

    /**
     * Kept from premain because open needs it later to call redefineModule on the game's module.
     */
    static Instrumentation inst;
    /**
     * Stays null when no port was given, so every send is guarded and the agent then only logs.
     */
    static Bridge bridge;

    /** classes contenant les libelles solo et multijoueur (ecran titre). */
    static final Set<String> titleNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** classes contenant le libelle "Retour au jeu" (menu pause). */
    static final Set<String> pauseNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** chargeur de classes de chaque classe reperee. */
    static final Map<String, ClassLoader> loaders = new ConcurrentHashMap<String, ClassLoader>();

    /** l'instance Minecraft. */
    static Object mc;
    /** classe de base des ecrans du jeu. */
    static Class<?> screenBase;
    /** chemins vers l'ecran courant : { null, champ } (champ du jeu) ou { intermediaire, champ }. */
    static final List<Field[]> screenPaths = new ArrayList<Field[]>();
    /**
     * Instance method of the game taking a Runnable, found by initGameThread; used by runOnGame
     * only when mc is not itself an Executor.
     */
    static Method scheduleMethod;
    /**
     * Instance String field whose text starts with a number followed by " fps", read and parsed by
     * readFps; set only if fpsStatic was not chosen.
     */
    static Field fpsField;
    /**
     * The single non-final static int of the game class, taken as the frame counter by initFps and
     * preferred by readFps.
     */
    static Field fpsStatic;

    // --- etat de la touche de raccourci (clavier natif, window-agnostique) ---
    static int keyGlfw = 298;   // GLFW_KEY_F9
    /**
     * Must move together with the other two key codes; setHotkey derives all three from the same
     * F-key number.
     */
    static int keyLwjgl2 = 67;  // org.lwjgl.input.Keyboard.KEY_F9
    static int keySdl = 66;     // SDL_SCANCODE_F9 (l'etat clavier SDL est indexe par scancode)
    /**
     * At most one of sdl, glfw and the LWJGL 2 handles is set by initInput, and every task tests
     * them in that order.
     */
    static boolean glfw;        // branche GLFW
    static boolean sdl;         // branche SDL3
    /**
     * Resolved by reflection through the game's class loader, so the agent has no compile-time
     * dependency on any LWJGL version.
     */
    static Method sdlFocus, sdlKeyState, sdlWinPos, sdlWinSize, sdlWinFlags;
    static Method sdlRaise, sdlRestore, sdlGetWindows;
    /**
     * Written by KEY_TASK whenever a window has keyboard focus and read by sdlHandle, so the stats
     * and focus tasks can reach a window even while it is unfocused.
     */
    static volatile long sdlWindow;
    /**
     * Static GLFW entry points invoked with a null receiver; glfwFocusWindow may stay null when
     * the library lacks it.
     */
    static Method glfwGetCurrentContext, glfwGetKey, glfwGetWindowPos, glfwGetWindowSize;
    static Method glfwGetWindowMonitor, glfwGetWindowAttrib, glfwFocusWindow, glfwRestoreWindow;
    /**
     * LWJGL 2 keyboard and Display accessors, used only when neither SDL nor GLFW classes were
     * found.
     */
    static Method lwKeyDown, lwX, lwY, lwW, lwH, lwFullscreen, lwActive; // branche LWJGL 2
    /**
     * Previous key state, so only a press edge opens the menu instead of every poll while the key
     * is held.
     */
    static volatile boolean keyWasDown;

    // --- etat du bouton Telmelin ---
    static volatile Object button;
    /**
     * Screen instance the button was added to; compared by identity with the current screen to
     * tell whether it must be added again.
     */
    static volatile Object buttonScreen;
    /**
     * First widget list that received the button; ensureButton checks the button is still in it,
     * because the game may rebuild its widget lists.
     */
    static volatile List<?> buttonList;
    /**
     * True while an addButton task is queued on the game thread; prevents a second task being
     * queued by the faster agent loop.
     */
    static volatile boolean pending;
    /**
     * Set once when no way to run code on the game thread exists; after that no button is ever
     * attempted and only the hotkey works.
     */
    static volatile boolean buttonUnsupported;
    /**
     * Fields of the screen base class able to hold the legacy button, polled by pollLegacyClick to
     * detect a click.
     */
    static final List<Field> clickFields = new ArrayList<Field>();
    /**
     * Value seen on the previous poll, so a field that keeps pointing at the button is counted
     * once.
     */
    static Object lastClickValue;
    /**
     * Keys already logged by logOnce; guarded by synchronizing on the set itself because several
     * threads call logOnce.
     */
    static final Set<String> logged = new HashSet<String>();
    /** libelle du bouton (anglais si demande au lancement). */
    static String buttonLabel = "Menu Telmelin";

    /**
     * Created lazily by log on first use, with autoflush, so messages appear immediately.
     */
    static PrintStream out;

    /**
     * Raw UTF-8 patterns searched directly in class-file bytes; a class needs both SINGLE and
     * MULTI to count as a title screen, and RETURN alone marks a pause menu.
     */
    static final byte[] SINGLE = bytes("menu.singleplayer");
    static final byte[] MULTI = bytes("menu.multiplayer");
    static final byte[] RETURN = bytes("menu.returnToGame");
    /**
     * Counts discover calls after a title class was seen; at the 250 ms pace of loop, 120 calls
     * make roughly 30 seconds before a single warning is logged.
     */
    static int discoverAttempts;
    /**
     * Modules already handled by open, so redefineModule is requested at most once per module.
     */
    static final Set<Object> openedModules = new HashSet<Object>();

    /**
     * Polls the hotkey through whichever input backend initInput found; scheduled every 60 ms by
     * loop, on the game thread when possible, and opens the menu on a released-to-pressed
     * transition.
     */
    static final Runnable KEY_TASK = new Runnable() {
        public void run() {
            try {
                boolean down;
                if (sdl) {
                    // The focused-window handle is 0 when the game window has no keyboard focus;
                    // keyWasDown is reset so the next focused press counts as a fresh edge.
                    long win = (Long) sdlFocus.invoke(null);
                    if (win == 0L) {
                        keyWasDown = false;
                        return; // pas de fenetre en focus : le jeu ne capture pas
                    }
                    sdlWindow = win; // memorise la fenetre pour les autres taches
                    java.nio.ByteBuffer state = (java.nio.ByteBuffer) sdlKeyState.invoke(null);
                    // The key state buffer is indexed by scancode; the capacity check keeps get
                    // inside the buffer, and any non-zero byte means pressed.
                    down = state != null && state.capacity() > keySdl && state.get(keySdl) != 0;
                } else if (glfw) {
                    // glfwGetCurrentContext reports the calling thread's context, which is why
                    // this backend only runs when the task was scheduled on the game thread.
                    long win = (Long) glfwGetCurrentContext.invoke(null);
                    if (win == 0L) {
                        return; // pas de contexte courant : rendu non initialise
                    }
                    // glfwGetKey answers 1 for a pressed key; any other value, including a repeat
                    // code, counts as up here.
                    down = ((Integer) glfwGetKey.invoke(null, win, keyGlfw)) == 1;
                } else if (lwKeyDown != null) {
                    down = (Boolean) lwKeyDown.invoke(null, keyLwjgl2);
                } else {
                    return;
                }
                // Example: polls reading up, down, down, up, down open the menu twice, at the
                // second and fifth poll; openMenu also applies its own 600 ms debounce.
                if (down && !keyWasDown) {
                    openMenu("hotkey");
                }
                // Updated after every successful read, so an exception leaves the previous state
                // and the next poll compares against it.
                keyWasDown = down;
            } catch (Throwable t) {
                logOnce("raccourci", t);
            }
        }
    };

    /**
     * Builds one JSON line per second, such as
     * {"type":"stats","fps":60,"win":{...},"screen":"game"}, and sends it through bridge; the win
     * object is omitted when no backend or window is available.
     */
    static final Runnable STATS_TASK = new Runnable() {
        public void run() {
            try {
                if (bridge == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder(160);
                sb.append("{\"type\":\"stats\",\"fps\":").append(readFps());
                // Only SDL needs a window handle here; sdlHandle falls back to the first window
                // listed by SDL when none has had focus yet.
                long w = sdl ? sdlHandle() : 0L;
                if (w != 0L) {
                    // Direct buffers in native byte order are allocated because the SDL functions
                    // write into native memory; a heap buffer would not receive the values.
                    java.nio.IntBuffer x = intBuf(), y = intBuf(), wd = intBuf(), hd = intBuf();
                    sdlWinPos.invoke(null, w, x, y);
                    sdlWinSize.invoke(null, w, wd, hd);
                    // The flag bits are read as the JSON keys below name them: bit 0x1 reported as
                    // fullscreen, 0x200 as focused, 0x40 as iconified.
                    long flags = (Long) sdlWinFlags.invoke(null, w);
                    sb.append(",\"win\":{\"x\":").append(x.get(0)).append(",\"y\":").append(y.get(0))
                            .append(",\"w\":").append(wd.get(0)).append(",\"h\":").append(hd.get(0))
                            .append(",\"fullscreen\":").append((flags & 0x1) != 0)
                            .append(",\"focused\":").append((flags & 0x200) != 0)
                            .append(",\"iconified\":").append((flags & 0x40) != 0)
                            .append(",\"dpiAware\":true}");
                } else if (glfw) {
                    long win = (Long) glfwGetCurrentContext.invoke(null);
                    if (win != 0L) {
                        int[] x = new int[1], y = new int[1], wd = new int[1], hd = new int[1];
                        glfwGetWindowPos.invoke(null, win, x, y);
                        glfwGetWindowSize.invoke(null, win, wd, hd);
                        // A non-zero monitor handle is reported as fullscreen; a windowed window
                        // has no monitor.
                        boolean fs = ((Long) glfwGetWindowMonitor.invoke(null, win)) != 0L;
                        boolean focused = ((Integer) glfwGetWindowAttrib.invoke(null, win, 0x00020001)) == 1;
                        boolean iconified = ((Integer) glfwGetWindowAttrib.invoke(null, win, 0x00020002)) == 1;
                        sb.append(",\"win\":{\"x\":").append(x[0]).append(",\"y\":").append(y[0])
                                .append(",\"w\":").append(wd[0]).append(",\"h\":").append(hd[0])
                                .append(",\"fullscreen\":").append(fs).append(",\"focused\":").append(focused)
                                .append(",\"iconified\":").append(iconified).append(",\"dpiAware\":true}");
                    }
                } else if (lwX != null) {
                    // LWJGL 2 Display getters return boxed values, which StringBuilder appends
                    // through their own toString, for example 854 or true.
                    sb.append(",\"win\":{\"x\":").append(lwX.invoke(null)).append(",\"y\":").append(lwY.invoke(null))
                            .append(",\"w\":").append(lwW.invoke(null)).append(",\"h\":").append(lwH.invoke(null))
                            .append(",\"fullscreen\":").append(lwFullscreen.invoke(null))
                            .append(",\"focused\":").append(lwActive.invoke(null))
                            .append(",\"iconified\":false,\"dpiAware\":false}");
                }
                Object screen = currentScreen();
                String kind = kindOf(screen);
                // The screen value is "title" or "pause" from kindOf, "game" when no screen is
                // open, and "other" for any unrecognised screen.
                sb.append(",\"screen\":\"").append(kind != null ? kind : (screen == null ? "game" : "other")).append("\"}");
                bridge.send(sb.toString());
            } catch (Throwable t) {
                logOnce("statistiques", t);
            }
        }
    };

    /**
     * Brings the game window to the front when Bridge relays a focus command: restores it first if
     * minimised, then raises or focuses it; on LWJGL 2 it does nothing.
     */
    static final Runnable FOCUS_TASK = new Runnable() {
        public void run() {
            try {
                if (sdl) {
                    long win = sdlHandle();
                    if (win == 0L) {
                        return;
                    }
                    long flags = (Long) sdlWinFlags.invoke(null, win);
                    // Same 0x40 flag bit that STATS_TASK reports as iconified; raising alone would
                    // leave a minimised window hidden.
                    if ((flags & 0x40) != 0) {
                        sdlRestore.invoke(null, win); // reduite -> restauree
                    }
                    sdlRaise.invoke(null, win);
                } else if (glfw) {
                    long w = (Long) glfwGetCurrentContext.invoke(null);
                    if (w == 0L) {
                        return;
                    }
                    // Same attribute STATS_TASK reports as iconified; the window is restored
                    // before being focused.
                    if (((Integer) glfwGetWindowAttrib.invoke(null, w, 0x00020002)) == 1) {
                        glfwRestoreWindow.invoke(null, w);
                    }
                    if (glfwFocusWindow != null) {
                        glfwFocusWindow.invoke(null, w);
                    }
                }
            } catch (Throwable t) {
                logOnce("premier plan", t);
            }
        }
    };

    // --- diagnostic automatique (voir telmelin.agenttest) ---
    static final String TEST = System.getProperty("telmelin.agenttest", "");
    /**
     * Self-test state machine driven by testStep: 0 waits for the title button, 1 pauses, 2 waits
     * for the pause button, 3 lingers, 9 logs the end, 10 stops; loop skips testStep once it
     * reaches 10.
     */
    static volatile int testStage;
    /**
     * Time of the last stage change, used as the base for the waits and timeouts in testStep; 0
     * means stage 0 has not started its timer.
     */
    static long testAt;

    /** noms connus de la classe du menu pause selon les mappings. */
    static final String[] PAUSE_CANDIDATES = {
            "net.minecraft.client.gui.screens.PauseScreen",
            "net.minecraft.class_433",
            "net.minecraft.client.gui.screen.IngameMenuScreen",
            "net.minecraft.client.gui.GuiIngameMenu",
    };
    /** noms usuels de la methode d'affichage d'ecran selon les mappings. */
    static final List<String> SET_SCREEN_NAMES = Arrays.asList(
            "setScreen", "displayGuiScreen", "method_1507", "m_91152_");

    /**
     * Time and screen of the last queued addButton attempt, limiting retries on the same screen to
     * one per second.
     */
    static long lastAttempt;
    static Object lastAttemptScreen;

    // --- strategie de construction du bouton, resolue une seule fois ---
    static Class<?> btnClass;
    /**
     * Set together by resolveStrategy when the button class offers a static builder: builder
     * creates it, bounds sets position and size, build returns the widget.
     */
    static Method builder;
    static Method bounds;
    static Method build;
    /**
     * Six-argument constructor taking four ints, a text object and a press callback; used when no
     * builder was found.
     */
    static Constructor<?> ctorModern;
    /**
     * Constructor taking five ints and a String; the clicked button is then detected by polling
     * clickFields instead of a callback.
     */
    static Constructor<?> ctorLegacy;
    /**
     * Single-method callback interface the button invokes when pressed; a dynamic proxy of it is
     * created in addButton.
     */
    static Class<?> pressIface;
    /**
     * Parameter type for the label; String or a text type built by makeText.
     */
    static Class<?> textType;

    /**
     * Arguments have the form port:token:hotkey:lang, all optional; for example "5000:abc:F7:en"
     * connects Bridge to port 5000 with token abc, binds F7 and uses the English label. A failure
     * anywhere is logged and the game keeps starting.
     */
    public static void premain(String args, Instrumentation instrumentation) {
        try {
            inst = instrumentation;
            int port = 0;
            String token = "";
            if (args != null) {
                String[] parts = args.split(":");
                if (parts.length > 0 && parts[0].length() > 0) {
                    port = Integer.parseInt(parts[0]);
                }
                if (parts.length > 1) {
                    token = parts[1];
                }
                if (parts.length > 2) {
                    setHotkey(parts[2]);
                }
                if (parts.length > 3 && "en".equals(parts[3])) {
                    buttonLabel = "Telmelin Menu";
                }
            }
            // Registered before the game classes load so the Scanner sees them as they are
            // defined; false means it never asks to retransform classes.
            inst.addTransformer(new Scanner(), false);
            if (port > 0) {
                bridge = new Bridge(port, token);
            }
            // Daemon thread, so it never keeps the JVM alive after the game exits.
            Thread loop = new Thread(new Runnable() {
                public void run() {
                    loop();
                }
            }, "Telmelin-Agent");
            loop.setDaemon(true);
            loop.start();
            // Repeats the split only to report the raw hotkey argument; an unsupported name is
            // logged as given although F9 stays in effect.
            log("agent charg\u00e9 (raccourci " + (args != null && args.split(":").length > 2
                    ? args.split(":")[2] : "F9") + ")");
        } catch (Throwable t) {
            log("initialisation impossible : " + t);
        }
    }

    /**
     * Accepts only F6 to F10 and maps the number to each backend's code table; for example F7
     * gives GLFW 296, LWJGL 2 65 and SDL 64.
     */
    static void setHotkey(String name) {
        if (name.matches("F([6-9]|10)")) {
            int n = Integer.parseInt(name.substring(1));
            keyGlfw = 289 + n;   // GLFW_KEY_F1 = 290
            keyLwjgl2 = 58 + n;  // org.lwjgl.input.Keyboard.KEY_F1 = 59
            keySdl = 57 + n;     // SDL_SCANCODE_F1 = 58
        }
        // autre touche : defaut F9 conserve
    }

    /**
     * Synchronized because the agent thread, the game thread and class-loading threads may log at
     * once, and because out is created lazily here.
     */
    static synchronized void log(String message) {
        if (out == null) {
            try {
                // sortie standard en UTF-8, repli sur System.out
                out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
            } catch (Throwable t) {
                out = System.out;
            }
        }
        out.println("[Telmelin] " + message);
    }

    /** Une seule trace par type d'echec : sinon la boucle la repeterait a chaque cycle. */
    static void logOnce(String key, Throwable t) {
        synchronized (logged) {
            if (!logged.add(key)) {
                return;
            }
        }
        Throwable root = t;
        // Follows getCause to the deepest cause, usually the real error behind an
        // InvocationTargetException; the self-reference check stops on a cause pointing at itself.
        while (root.getCause() != null && root != root.getCause()) {
            root = root.getCause();
        }
        log(key + " : " + root);
    }

    /**
     * UTF-8 matches the encoding of the ASCII translation keys in the class-file constant pool,
     * which lets contains find them byte for byte.
     */
    static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Plain byte search: returns true as soon as the needle occurs at any offset. Example: needle
     * "ab" in "xxab" matches at offset 2; the last start tried is haystack.length minus needle
     * length, so no read goes past the end.
     */
    static boolean contains(byte[] haystack, byte[] needle) {
        int n = needle.length;
        byte first = needle[0];
        for (int i = 0, end = haystack.length - n; i <= end; i++) {
            if (haystack[i] != first) {
                continue;
            }
            boolean hit = true;
            for (int j = 1; j < n; j++) {
                if (haystack[i + j] != needle[j]) {
                    hit = false;
                    break;
                }
            }
            if (hit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs forever on the agent thread: sleeps 250 ms between discovery attempts, then 30 ms per
     * cycle once mc is known, with the key task every 60 ms and stats every second; it only ends
     * when interrupted.
     */
    static void loop() {
        // Starting at 0 makes both timers fire on the first cycle after the game is found.
        long nextKey = 0;
        long nextStats = 0;
        while (true) {
            try {
                if (mc == null) {
                    discover();
                }
                if (mc != null) {
                    long now = System.currentTimeMillis();
                    Object screen = currentScreen();
                    String kind = kindOf(screen);
                    // Only title and pause screens get a button; after buttonUnsupported is set,
                    // this is skipped for good.
                    if (kind != null && !buttonUnsupported) {
                        ensureButton(screen, kind);
                    }
                    if (TEST.length() > 0 && testStage < 10) {
                        testStep(screen, kind);
                    }
                    // Called every cycle but returns at once unless the legacy constructor
                    // strategy was chosen.
                    pollLegacyClick(screen);
                    if (now - nextKey >= 60) {
                        nextKey = now;
                        runOnGameOrHere(KEY_TASK);
                    }
                    if (now - nextStats >= 1000) {
                        nextStats = now;
                        runOnGameOrHere(STATS_TASK);
                    }
                }
            } catch (Throwable t) {
                logOnce("boucle", t);
            }
            try {
                Thread.sleep(mc == null ? 250 : 30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Cherche l'instance du jeu a partir des classes d'ecran titre reperees. */
    static void discover() {
        // The counter only starts once a title class has been seen, so a slow game load before
        // that does not trigger the warning.
        if (!titleNames.isEmpty() && ++discoverAttempts == 120) {
            log("\u00e9cran titre rep\u00e9r\u00e9 (" + titleNames
                    + ") mais l'instance du jeu reste introuvable");
        }
        // Iterates over a snapshot, since the Scanner may add names from class-loading threads
        // meanwhile.
        for (String name : new ArrayList<String>(titleNames)) {
            try {
                ClassLoader cl = loaders.get(name);
                // The agent thread takes the game's loader as context loader so code it reaches
                // reflectively resolves classes through that loader.
                Thread.currentThread().setContextClassLoader(cl);
                // Loaded without initialization; the class is only read for its fields.
                Class<?> titleClass = Class.forName(name, false, cl);
                if (init(titleClass)) {
                    return;
                }
            } catch (Throwable t) {
                logOnce("d\u00e9tection " + name, t);
            }
        }
    }

    /**
     * Recherche la classe Minecraft : un champ de la classe d'ecran dont le
     * type porte un singleton statique de lui-meme. Puis repere le champ
     * (direct ou a un cran) qui contient l'ecran courant.
     */
    static boolean init(Class<?> screenClass) throws Exception {
        // For each instance field of the title class and its ancestors, tests whether the field's
        // type has a static field of its own type, the singleton pattern taken here as the game
        // instance. It then looks for fields of that type holding a value of class c, which
        // becomes the screen base class.
        for (Class<?> c = screenClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> mcClass = field.getType();
                // Primitives, arrays and JDK types cannot be the game class, which skips most
                // fields cheaply.
                if (mcClass.isPrimitive() || mcClass.isArray() || mcClass.getName().startsWith("java.")) {
                    continue;
                }
                Field singleton = null;
                for (Field candidate : mcClass.getDeclaredFields()) {
                    if (Modifier.isStatic(candidate.getModifiers())
                            && candidate.getType() == mcClass) {
                        singleton = candidate;
                        break;
                    }
                }
                if (singleton == null) {
                    continue;
                }
                // Both modules are opened before setAccessible, which would otherwise fail on
                // fields of a named module.
                open(mcClass);
                open(c);
                singleton.setAccessible(true);
                Object instance = singleton.get(null);
                if (instance == null) {
                    // Stops the whole scan rather than trying other fields; discover then moves to
                    // the next title class and loop retries on the next cycle.
                    return false; // jeu pas encore monte, on reessaiera
                }
                // l'ecran courant peut etre un champ du jeu lui-meme
                List<Field[]> paths = new ArrayList<Field[]>();
                // Direct paths: fields of the game class and its ancestors whose declared type is
                // exactly c, stored as {null, field}.
                for (Class<?> cc = mcClass; cc != null && cc != Object.class; cc = cc.getSuperclass()) {
                    for (Field back : cc.getDeclaredFields()) {
                        if (Modifier.isStatic(back.getModifiers()) || back.getType() != c) {
                            continue;
                        }
                        back.setAccessible(true);
                        paths.add(new Field[]{null, back});
                    }
                }
                // Only tried when no direct path exists: for each non-trivial field of the game,
                // searches its type's hierarchy for a field of type c, giving paths {hop, field};
                // the hop's value is read on each call of currentScreen.
                if (paths.isEmpty()) {
                    // sinon l'ecran vit un cran plus loin (jeu -> objet intermediaire -> ecran)
                    for (Class<?> cc = mcClass; cc != null && cc != Object.class; cc = cc.getSuperclass()) {
                        for (Field hopField : cc.getDeclaredFields()) {
                            Class<?> hopType = hopField.getType();
                            if (Modifier.isStatic(hopField.getModifiers()) || hopType.isPrimitive()
                                    || hopType.isArray() || hopType.getName().startsWith("java.")
                                    || hopType == c) {
                                continue;
                            }
                            for (Class<?> hc = hopType; hc != null && hc != Object.class; hc = hc.getSuperclass()) {
                                for (Field back : hc.getDeclaredFields()) {
                                    if (Modifier.isStatic(back.getModifiers()) || back.getType() != c) {
                                        continue;
                                    }
                                    open(hc);
                                    hopField.setAccessible(true);
                                    back.setAccessible(true);
                                    paths.add(new Field[]{hopField, back});
                                }
                            }
                        }
                    }
                }
                // No screen field reachable through this candidate, so the search continues with
                // the next field of the title class.
                if (paths.isEmpty()) {
                    continue;
                }
                // screenPaths is filled before mc is set because loop and currentScreen treat a
                // non-null mc as initialisation done.
                screenBase = c;
                screenPaths.addAll(paths);
                mc = instance;
                // These three run after mc is set: initInput reads its class loader and initFps
                // reads its String fields.
                initGameThread(mcClass);
                initInput();
                initFps(mcClass);
                log("Minecraft d\u00e9tect\u00e9 (" + mcClass.getName() + ", "
                        + (sdl ? "SDL3" : glfw ? "GLFW" : lwKeyDown != null ? "LWJGL 2" : "clavier inconnu") + ")");
                if (bridge != null) {
                    // The hotkey flag tells Bridge whether any keyboard backend was found.
                    bridge.send("{\"type\":\"ready\",\"hotkey\":" + (sdl || glfw || lwKeyDown != null) + "}");
                }
                return true;
            }
        }
        return false;
    }

    // --- acces aux classes du jeu ---

    /**
     * Ouvre les paquets du module du jeu (s'il est nomme) a ce module, pour
     * pouvoir lire et modifier ses champs par reflexion.
     */
    static void open(Class<?> gameClass) {
        // Written against reflection so the agent still loads on Java 8, where Class.getModule
        // does not exist and the NoSuchMethodException branch ends the call.
        try {
            Method getModule = Class.class.getMethod("getModule");
            Object from = getModule.invoke(gameClass);
            // The module is recorded even when unnamed, so later classes from the same module
            // return here without further checks.
            if (!openedModules.add(from)) {
                return;
            }
            Class<?> moduleClass = Class.forName("java.lang.Module");
            if (!((Boolean) moduleClass.getMethod("isNamed").invoke(from))) {
                return; // module non nomme : deja accessible
            }
            Object to = getModule.invoke(TelmelinAgent.class);
            Set<?> packages = (Set<?>) moduleClass.getMethod("getPackages").invoke(from);
            Map<String, Set<?>> open = new HashMap<String, Set<?>>();
            for (Object pkg : packages) {
                // Each package of the game module is opened only to the agent's own module, and
                // nothing else in the module changes.
                open.put((String) pkg, Collections.singleton(to));
            }
            Instrumentation.class.getMethod("redefineModule", moduleClass, Set.class, Map.class, Map.class, Set.class, Map.class)
                    .invoke(inst, from, Collections.emptySet(), Collections.emptyMap(), open,
                            Collections.emptySet(), Collections.emptyMap());
        } catch (NoSuchMethodException ignored) {
            // Java 8 : pas de modules, pas de probleme
        } catch (Throwable t) {
            logOnce("ouverture du module", t);
        }
    }

    /** Methode du jeu qui planifie un Runnable sur son thread. */
    static void initGameThread(Class<?> mcClass) {
        // Executors are handled directly by runOnGame, so no schedule method is needed.
        if (mc instanceof Executor) {
            return; // le jeu est lui-meme un Executor
        }
        // Takes the first public instance method with one Runnable parameter and a non-void
        // return; the order of getMethods is unspecified, so with several matches the choice is
        // not fixed.
        for (Method method : mcClass.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 1 && params[0] == Runnable.class
                    && method.getReturnType() != void.class
                    && !Modifier.isStatic(method.getModifiers())) {
                scheduleMethod = method;
                return;
            }
        }
    }

    /** Execute sur le thread de jeu et, en secours seulement (hors SDL/GLFW), sur le courant. */
    static void runOnGameOrHere(Runnable task) {
        // With SDL or GLFW the task is dropped instead of run here, because those backends read
        // the game window from the game thread.
        if (runOnGame(task)) {
            return;
        }
        if (!sdl && !glfw) {
            task.run();
        }
    }

    /**
     * Returns whether the task was handed to the game, not whether it ran; a failing scheduler is
     * logged once and reported as false.
     */
    static boolean runOnGame(Runnable task) {
        try {
            if (mc instanceof Executor) {
                ((Executor) mc).execute(task);
                return true;
            }
            if (scheduleMethod == null) {
                return false;
            }
            scheduleMethod.invoke(mc, task);
            return true;
        } catch (Throwable t) {
            logOnce("planification", t);
            return false;
        }
    }

    // --- clavier : mecanisme natif par fenetre ---

    /**
     * Decouvre comment lire le clavier et la fenetre selon l'API du jeu :
     * SDL3 d'abord, puis GLFW, puis LWJGL 2.
     */
    static void initInput() {
        // Uses the game's own loader so the LWJGL classes resolved are the ones the game actually
        // uses.
        ClassLoader cl = mc.getClass().getClassLoader();
        try {
            // Loaded without initialization; a ClassNotFoundException only means this backend is
            // absent and the next one is tried, while any other failure is logged.
            Class<?> keyboard = Class.forName("org.lwjgl.sdl.SDLKeyboard", false, cl);
            Class<?> video = Class.forName("org.lwjgl.sdl.SDLVideo", false, cl);
            sdlFocus = keyboard.getMethod("SDL_GetKeyboardFocus");
            sdlKeyState = keyboard.getMethod("SDL_GetKeyboardState");
            sdlWinPos = video.getMethod("SDL_GetWindowPosition", long.class, java.nio.IntBuffer.class, java.nio.IntBuffer.class);
            sdlWinSize = video.getMethod("SDL_GetWindowSize", long.class, java.nio.IntBuffer.class, java.nio.IntBuffer.class);
            sdlWinFlags = video.getMethod("SDL_GetWindowFlags", long.class);
            sdlRaise = video.getMethod("SDL_RaiseWindow", long.class);
            sdlRestore = video.getMethod("SDL_RestoreWindow", long.class);
            sdlGetWindows = video.getMethod("SDL_GetWindows");
            sdl = true;
            // Returns as soon as one backend is complete; the flags sdl and glfw are set last so a
            // half-resolved backend is never used.
            return;
        } catch (ClassNotFoundException ignored) {
            // pas de SDL : on essaie GLFW
        } catch (Throwable t) {
            logOnce("SDL", t);
        }
        try {
            Class<?> glfwClass = Class.forName("org.lwjgl.glfw.GLFW", false, cl);
            glfwGetCurrentContext = glfwClass.getMethod("glfwGetCurrentContext");
            glfwGetKey = glfwClass.getMethod("glfwGetKey", long.class, int.class);
            glfwGetWindowPos = glfwClass.getMethod("glfwGetWindowPos", long.class, int[].class, int[].class);
            glfwGetWindowSize = glfwClass.getMethod("glfwGetWindowSize", long.class, int[].class, int[].class);
            glfwGetWindowMonitor = glfwClass.getMethod("glfwGetWindowMonitor", long.class);
            glfwGetWindowAttrib = glfwClass.getMethod("glfwGetWindowAttrib", long.class, int.class);
            glfwRestoreWindow = glfwClass.getMethod("glfwRestoreWindow", long.class);
            // glfwFocusWindow is optional; without it FOCUS_TASK only restores the window.
            try {
                glfwFocusWindow = glfwClass.getMethod("glfwFocusWindow", long.class);
            } catch (NoSuchMethodException ignored) {
            }
            glfw = true;
            return;
        } catch (ClassNotFoundException ignored) {
            // ni SDL ni GLFW : on essaie LWJGL 2
        } catch (Throwable t) {
            logOnce("GLFW", t);
        }
        try {
            // Keyboard and Display handles are assigned one by one, so a failure midway can leave
            // lwKeyDown set while some window getters stay null.
            lwKeyDown = Class.forName("org.lwjgl.input.Keyboard", false, cl)
                    .getMethod("isKeyDown", int.class);
            Class<?> display = Class.forName("org.lwjgl.opengl.Display", false, cl);
            lwX = display.getMethod("getX");
            lwY = display.getMethod("getY");
            lwW = display.getMethod("getWidth");
            lwH = display.getMethod("getHeight");
            lwFullscreen = display.getMethod("isFullscreen");
            lwActive = display.getMethod("isActive");
        } catch (Throwable t) {
            logOnce("clavier", t);
        }
    }

    /**
     * Le compteur FPS vit dans Minecraft : un champ int statique non final
     * unique, ou un champ String d'instance au texte "42 fps...". Teste les
     * deux.
     */
    static void initFps(Class<?> mcClass) {
        // Counts every non-final static int declared by the game class itself; only a count of
        // exactly one is trusted as the frame counter.
        Field statics = null;
        int staticCount = 0;
        for (Field field : mcClass.getDeclaredFields()) {
            int flags = field.getModifiers();
            if (field.getType() == int.class && Modifier.isStatic(flags)
                    && !Modifier.isFinal(flags)) {
                statics = field;
                staticCount++;
            }
        }
        if (staticCount == 1) { // un unique int statique modifiable : le compteur
            try {
                statics.setAccessible(true);
                fpsStatic = statics;
                return;
            } catch (Throwable ignored) {
                // inaccessible : on tente le champ de texte
            }
        }

        // Fallback: the first instance String field of the game or its ancestors whose current
        // value looks like "42 fps ...". A field still empty is skipped, which is why readFps
        // keeps retrying.
        for (Class<?> c = mcClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(mc);
                    // The regex requires digits at the very start followed by a space and "fps",
                    // for example "120 fps T: 60".
                    if (value instanceof String && ((String) value).matches("^\\d+ fps.*")) {
                        fpsField = field;
                        return;
                    }
                } catch (Throwable ignored) {
                    // cherche ailleurs
                }
            }
        }
    }

    /**
     * Returns the frame count or -1 when unknown. For the text field, the number before the first
     * space is parsed: "42 fps T: inf" gives 42; text without a space or number ends in the catch
     * and yields -1.
     */
    static int readFps() {
        try {
            if (fpsStatic != null) {
                return fpsStatic.getInt(null);
            }
            if (fpsField == null) {
                // Discovery is retried on every call until a field is found, so the counter
                // appears once the game first writes its text.
                initFps(mc.getClass()); // champ pas encore decouvert : on retente
            }
            if (fpsStatic != null) {
                return fpsStatic.getInt(null);
            }
            if (fpsField == null) {
                return -1;
            }
            String hud = (String) fpsField.get(mc);
            if (hud == null) {
                return -1;
            }
            return Integer.parseInt(hud.substring(0, hud.indexOf(' ')));
        } catch (Throwable t) {
            return -1;
        }
    }

    /** L'ecran courant : le premier chemin qui resout. */
    static Object currentScreen() {
        // Paths are tried in the order init found them; a null owner, null screen or failing read
        // moves on to the next path.
        for (Field[] path : screenPaths) {
            try {
                Object owner = path[0] == null ? mc : path[0].get(mc);
                if (owner == null) {
                    continue;
                }
                Object screen = path[1].get(owner);
                if (screen == null) {
                    continue;
                }
                return screen;
            } catch (Throwable ignored) {
                // autre chemin
            }
        }
        return null;
    }

    /**
     * Type de l'ecran : "title" (ecran titre), "pause" (menu pause) ou null
     * (tout autre ecran).
     */
    static String kindOf(Object screen) {
        // Walks the screen's class hierarchy, so a subclass of a recorded class gets the same
        // kind; at each level the title check comes before the pause check.
        if (screen == null) {
            return null;
        }
        for (Class<?> cls = screen.getClass(); cls != null && cls != Object.class;
             cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (titleNames.contains(name)) {
                return "title";
            }
            if (pauseNames.contains(name)) {
                return "pause";
            }
        }
        return null;
    }

    /**
     * Four-byte direct buffer in native order, holding one int written by a native SDL call.
     */
    static java.nio.IntBuffer intBuf() {
        return java.nio.ByteBuffer.allocateDirect(4)
                .order(java.nio.ByteOrder.nativeOrder()).asIntBuffer();
    }

    /**
     * Returns the window cached by KEY_TASK, otherwise the first window SDL lists, caching it; 0
     * means no window is known yet.
     */
    static long sdlHandle() {
        long h = sdlWindow;
        if (h != 0L) {
            return h;
        }
        try {
            Object wins = sdlGetWindows.invoke(null);
            // The returned list is handled reflectively through remaining and get, so its concrete
            // LWJGL type never appears in the agent.
            if (wins != null && (Integer) wins.getClass().getMethod("remaining").invoke(wins) > 0) {
                h = (Long) wins.getClass().getMethod("get", int.class).invoke(wins, 0);
                sdlWindow = h;
            }
        } catch (Throwable t) {
            logOnce("fen\u00eatre SDL", t);
        }
        return h;
    }

    // --- action : le joueur a appuye sur la touche ou clique ---

    static long lastOpen;

    /** Demande l'ouverture du menu Telmelin (anti-rebond de 600 ms). */
    static void openMenu(String via) {
        // Drops requests within 600 ms of the last accepted one; for example a button click at
        // t=1000 ms and a hotkey at t=1400 ms open the menu once.
        long now = System.currentTimeMillis();
        if (now - lastOpen < 600) {
            return;
        }
        lastOpen = now;
        if (bridge != null) {
            bridge.send("{\"type\":\"open\",\"source\":\"" + via + "\"}");
        }
    }

    /**
     * Called with a raw line from Bridge; any line containing the quoted word focus schedules
     * FOCUS_TASK on the game thread, and everything else is ignored.
     */
    static void onCommand(String line) {
        if (line.contains("\"focus\"")) {
            runOnGame(FOCUS_TASK);
        }
    }

    /**
     * Runs only when the telmelin.agenttest property is set, advancing one stage per loop cycle and
     * logging a pass or failure for the title and pause buttons.
     */
    static void testStep(Object screen, String kind) {
        long now = System.currentTimeMillis();
        switch (testStage) {
            case 0:
                if ("title".equals(kind) && button != null && buttonScreen == screen) {
                    log("[test] bouton sur l'\u00e9cran titre : ok (" + screen.getClass().getName() + ")");
                    testStage = 1;
                    testAt = now;
                } else if (testAt == 0) {
                    // First call in stage 0 only starts the two-minute timer.
                    testAt = now;
                } else if (now - testAt > 120000) {
                    log("[test] bouton absent de l'\u00e9cran titre apr\u00e8s 2 min (\u00e9cran : "
                            + (screen == null ? "aucun" : screen.getClass().getName()) + ")");
                    testStage = 9;
                }
                break;
            case 1: // courte attente, puis ouverture du menu pause
                if (now - testAt < 1500) {
                    break;
                }
                testStage = 2;
                testAt = now;
                // The pause menu is opened on the game thread; if scheduling fails, the stage
                // stays at 2 and times out after 15 seconds.
                runOnGame(new Runnable() {
                    public void run() {
                        try {
                            openPauseForTest();
                        } catch (Throwable t) {
                            Throwable root = t;
                            while (root.getCause() != null && root != root.getCause()) {
                                root = root.getCause();
                            }
                            log("[test] ouverture du menu pause impossible : " + root);
                            // Written from the game thread; testStage is volatile so the agent
                            // thread sees the jump to stage 9.
                            testStage = 9;
                        }
                    }
                });
                break;
            case 2:
                if ("pause".equals(kind) && button != null && buttonScreen == screen) {
                    log("[test] bouton dans le menu pause : ok (" + screen.getClass().getName() + ")");
                    testStage = 3;
                    testAt = now;
                } else if (now - testAt > 15000) {
                    log("[test] bouton absent du menu pause apr\u00e8s 15 s (\u00e9cran : "
                            + (screen == null ? "aucun" : screen.getClass().getName())
                            + ", type " + kind + ")");
                    testStage = 9;
                }
                break;
            case 3:
                if (now - testAt > 2000) {
                    testStage = 9;
                }
                break;
            case 9:
                log("[test] termin\u00e9");
                testStage = 10;
                break;
            default:
                break;
        }
    }

    // --- ouverture du menu pause (diagnostic) ---

    /** Classe du menu pause : noms memorises, puis candidats, puis scan du jar. */
    static Class<?> findPauseClass() throws Exception {
        // Recorded names are loaded with their own loader and without initialization; candidates
        // and jar hits are initialised through the screen base's loader. Each must extend
        // screenBase, and recorded or scanned classes must not be screenBase itself.
        ClassLoader cl = screenBase.getClassLoader();
        for (String name : new ArrayList<String>(pauseNames)) {
            Class<?> c = Class.forName(name, false, loaders.containsKey(name) ? loaders.get(name) : cl);
            if (screenBase.isAssignableFrom(c) && c != screenBase) {
                return c;
            }
        }
        for (String name : PAUSE_CANDIDATES) {
            try {
                Class<?> c = Class.forName(name, true, cl);
                if (screenBase.isAssignableFrom(c)) {
                    return c;
                }
            } catch (ClassNotFoundException ignored) {
                // candidat suivant
            }
        }
        // dernier recours : scan des classes du jar pour le libelle "retour au
        // jeu", puis verification par la hierarchie
        java.security.CodeSource src = screenBase.getProtectionDomain().getCodeSource();
        if (src != null && src.getLocation() != null) {
            java.io.File file = new java.io.File(src.getLocation().toURI());
            java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file);
            try {
                Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    java.util.zip.ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // Nested classes are skipped because their names contain '$'; only top-level
                    // classes are considered.
                    if (!entryName.endsWith(".class") || entryName.indexOf('$') >= 0
                            || entry.getSize() > 200000) {
                        continue;
                    }
                    java.io.InputStream in = zip.getInputStream(entry);
                    java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
                    byte[] tmp = new byte[8192];
                    int read;
                    while ((read = in.read(tmp)) > 0) {
                        buf.write(tmp, 0, read);
                    }
                    in.close();
                    if (!contains(buf.toByteArray(), RETURN)) {
                        continue;
                    }
                    // Removes the six characters of ".class" and turns the path into a binary
                    // name, for example a/b/C.class becomes a.b.C.
                    String name = entryName.substring(0, entryName.length() - 6).replace('/', '.');
                    Class<?> c = Class.forName(name, true, cl);
                    if (screenBase.isAssignableFrom(c) && c != screenBase) {
                        return c;
                    }
                }
            } finally {
                zip.close();
            }
            throw new IllegalStateException("classe du menu pause introuvable");
        }
        throw new IllegalStateException("jar du jeu introuvable");
    }

    /** Descripteur JVM d'un type (V, Z, I ou nom de classe). */
    static String desc(Class<?> c) {
        // Builds the JVM descriptor used to match bytecode: void gives V, boolean Z, int I, any
        // other primitive "?", and a class such as a.b.C gives La/b/C;.
        return c.isPrimitive() ? (c == void.class ? "V" : c == boolean.class ? "Z"
                : c == int.class ? "I" : "?") : "L" + c.getName().replace('.', '/') + ";";
    }

    /** Methode d'affichage d'ecran : par nom usuel, sinon candidate unique,
     * sinon celle qui ecrit le champ de l'ecran courant. */
    static Method findSetScreen() throws Exception {
        // Candidates are non-static void methods of the game and its ancestors taking one
        // parameter that a screenBase instance can be passed to, excluding Object.
        List<Method> candidates = new ArrayList<Method>();
        for (Class<?> c = mc.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) || method.getReturnType() != void.class
                        || params.length != 1 || params[0] == Object.class
                        || !params[0].isAssignableFrom(screenBase)) {
                    continue;
                }
                candidates.add(method);
            }
        }
        for (Method method : candidates) {
            if (SET_SCREEN_NAMES.contains(method.getName())) {
                return method;
            }
        }
        // A single candidate is taken without further checks.
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        // repli : methodes dont le bytecode ecrit (putfield) le champ de l'ecran courant
        Field current = null;
        // The last direct path wins; indirect paths cannot be used here because their field is not
        // declared by the game's class.
        for (Field[] path : screenPaths) {
            if (path[0] == null) {
                current = path[1]; // chemin direct : champ porte par le jeu
            }
        }
        if (current == null) {
            throw new IllegalStateException("champ de l'\u00e9cran introuvable");
        }
        Class<?> owner = current.getDeclaringClass();
        java.io.InputStream in = owner.getClassLoader()
                .getResourceAsStream(owner.getName().replace('.', '/') + ".class");
        if (in == null) {
            throw new IllegalStateException("bytecode de " + owner.getName() + " illisible");
        }
        java.io.DataInputStream data = new java.io.DataInputStream(
                new java.io.BufferedInputStream(in));
        Set<String> callers = new HashSet<String>();
        try {
            // Skips the class-file header: magic number, minor and major version, then reads the
            // constant pool count; entries are numbered from 1.
            data.readInt();
            data.readUnsignedShort();
            data.readUnsignedShort();
            int cpCount = data.readUnsignedShort();
            String[] utf8 = new String[cpCount];
            int[] nameOf = new int[cpCount];
            int[] descOf = new int[cpCount];
            int[] nameTypeOf = new int[cpCount];
            boolean[] isFieldRef = new boolean[cpCount];
            // Walks every constant to record UTF-8 strings, field references and name-and-type
            // pairs; an unknown tag throws, since the entry size would be unknown and the rest of
            // the parse would be misaligned.
            for (int i = 1; i < cpCount; i++) {
                int tag = data.readUnsignedByte();
                switch (tag) {
                    case 1: utf8[i] = data.readUTF(); break;
                    case 7: case 8: case 16: case 19: case 20: data.readUnsignedShort(); break;
                    case 15: data.readUnsignedByte(); data.readUnsignedShort(); break;
                    case 3: case 4: data.readInt(); break;
                    // Long and double constants take two pool slots, so the index is advanced once
                    // more.
                    case 5: case 6: data.readLong(); i++; break;
                    case 9: isFieldRef[i] = true; data.readUnsignedShort(); nameTypeOf[i] = data.readUnsignedShort(); break;
                    case 10: case 11: data.readUnsignedShort(); nameTypeOf[i] = data.readUnsignedShort(); break;
                    case 12: nameOf[i] = data.readUnsignedShort(); descOf[i] = data.readUnsignedShort(); break;
                    case 17: case 18: data.readUnsignedShort(); data.readUnsignedShort(); break;
                    default: throw new IllegalStateException("constante inconnue " + tag);
                }
            }
            String fieldDesc = desc(current.getType());
            Set<Integer> refs = new HashSet<Integer>();
            // Collects indexes of field references whose name and descriptor match the screen
            // field; the referenced class is not compared.
            for (int i = 1; i < cpCount; i++) {
                if (isFieldRef[i] && current.getName().equals(utf8[nameOf[nameTypeOf[i]]])
                        && fieldDesc.equals(utf8[descOf[nameTypeOf[i]]])) {
                    refs.add(i);
                }
            }
            data.readUnsignedShort();               // access_flags
            data.readUnsignedShort();               // this_class
            data.readUnsignedShort();               // super_class
            int interfaces = data.readUnsignedShort();
            for (int i = 0; i < interfaces; i++) {
                data.readUnsignedShort();
            }
            // Fields and methods share one layout, so the same loop skips all field attributes in
            // phase 0 and inspects Code attributes in phase 1.
            for (int phase = 0; phase < 2; phase++) {  // champs puis methodes
                int members = data.readUnsignedShort();
                for (int m = 0; m < members; m++) {
                    data.readUnsignedShort();           // flags
                    String methodName = utf8[data.readUnsignedShort()];
                    String methodDesc = utf8[data.readUnsignedShort()];
                    int attrs = data.readUnsignedShort();
                    for (int a = 0; a < attrs; a++) {
                        String attrName = utf8[data.readUnsignedShort()];
                        int len = data.readInt();
                        byte[] body = new byte[len];
                        data.readFully(body);
                        if (phase == 1 && "Code".equals(attrName)) {
                            // Starts after the eight bytes of max_stack, max_locals and
                            // code_length, then looks for a putfield opcode byte followed by a
                            // two-byte pool index in the matching set.
                            for (int q = 8; q + 2 < len; q++) {
                                if ((body[q] & 0xff) == 0xb5
                                        && refs.contains(((body[q + 1] & 0xff) << 8)
                                        | (body[q + 2] & 0xff))) {
                                    // Methods are recorded as name plus descriptor, such as
                                    // setScreen(La/b/Screen;)V, the format compared against below.
                                    callers.add(methodName + methodDesc);
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            data.close();
        }
        for (Method method : candidates) {
            // Rebuilds that key from the reflected method, assuming one parameter and a void
            // return as the candidate filter guaranteed.
            if (callers.contains(method.getName() + "("
                    + desc(method.getParameterTypes()[0]) + ")V")) {
                return method;
            }
        }
        throw new IllegalStateException("m\u00e9thode d'affichage d'\u00e9cran introuvable parmi "
                + candidates.size() + " candidates");
    }

    /**
     * Used only by the self-test: finds the pause class and the screen-setting method, builds the
     * pause menu and shows it on the game instance.
     */
    static void openPauseForTest() throws Exception {
        Class<?> pause = findPauseClass();
        Method setScreen = findSetScreen();
        setScreen.setAccessible(true);
        log("[test] ouverture de " + pause.getName() + " via " + setScreen.getName());
        Object instance;
        try {
            // The boolean constructor is tried first with true; without it the no-argument
            // constructor is used.
            instance = pause.getDeclaredConstructor(boolean.class).newInstance(true);
        } catch (NoSuchMethodException e) {
            instance = pause.getDeclaredConstructor().newInstance();
        }
        try {
            setScreen.invoke(mc, instance);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // le menu complet a echoue : on ouvre la variante sans boutons
            log("[test] menu complet impossible hors partie (" + e.getCause() + ") : variante sans boutons");
            // Retries once with false if showing the full menu threw inside the game.
            setScreen.invoke(mc, pause.getDeclaredConstructor(boolean.class).newInstance(false));
        }
    }

    // --- boutons ---

    /** Listes non statiques declarees par la classe de base des ecrans et ses parents. */
    static List<List<Object>> screenLists(Object screen) {
        // Lists are collected from the fields of screenBase and its ancestors, not from the
        // concrete screen class; null or unreadable fields are skipped.
        List<List<Object>> lists = new ArrayList<List<Object>>();
        for (Class<?> c = screenBase; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        || !List.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    List<Object> list = (List<Object>) field.get(screen);
                    if (list != null) {
                        lists.add(list);
                    }
                } catch (Throwable ignored) {
                    // champ suivant
                }
            }
        }
        return lists;
    }

    /** Ajoute le bouton dans la liste de widgets si l'ecran vient de s'ouvrir. */
    static void ensureButton(final Object screen, final String kind) {
        // Runs on the agent thread every cycle and queues the real work on the game thread, since
        // widget lists belong to the game.
        if (pending) {
            return;
        }
        Object current = button;
        List<?> currentList = buttonList;
        // Nothing to do while the same screen still holds the button in its first target list; a
        // rebuilt list lacking the button makes the check fail and the button is added again.
        if (current != null && buttonScreen == screen && currentList != null
                && containsRef(currentList, current)) {
            return;
        }
        long now = System.currentTimeMillis();
        // A failed attempt on the same screen is retried at most once per second; a different
        // screen is tried immediately.
        if (screen == lastAttemptScreen && now - lastAttempt < 1000) {
            return; // on retentera au prochain cycle
        }
        lastAttempt = now;
        lastAttemptScreen = screen;
        pending = true;
        boolean scheduled = runOnGame(new Runnable() {
            public void run() {
                try {
                    Object shown = currentScreen();
                    // Re-checked on the game thread because the screen may have changed between
                    // queuing and running.
                    if (shown != screen) {
                        return; // l'ecran a deja change : le bouton n'aurait pas de sens
                    }
                    addButton(screen, kind);
                } catch (Throwable t) {
                    logOnce("ajout du bouton", t);
                } finally {
                    // Cleared whatever the outcome, so ensureButton can queue again on a later
                    // cycle.
                    pending = false;
                }
            }
        });
        if (!scheduled) {
            pending = false;
            buttonUnsupported = true; // thread de jeu inconnu : menu Telmelin sans bouton
            log("bouton indisponible sur cette version (raccourci clavier uniquement)");
        }
    }

    /**
     * Identity comparison, so another button that equals ours does not count; a list failing
     * during iteration is treated as containing it, which suppresses another add.
     */
    static boolean containsRef(List<?> list, Object ref) {
        try {
            for (Object entry : list) {
                if (entry == ref) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return true; // liste illisible : on n'ajoute pas
        }
    }

    /**
     * Finds the button class from an existing widget on first use, picks every widget list already
     * holding a button, builds one button with the resolved strategy and appends it to each of
     * those lists.
     */
    static void addButton(final Object screen, final String kind) throws Exception {
        List<List<Object>> lists = screenLists(screen);
        // la classe du bouton se lit dans n'importe quelle liste existante
        Object template = null;
        if (btnClass == null) {
            outer:
            for (List<Object> list : lists) {
                // Iterates a copy so the game thread's own list changes cannot interfere; the
                // first widget whose class or ancestor fits a strategy becomes the template.
                for (Object entry : new ArrayList<Object>(list)) {
                    if (entry != null && resolveStrategy(entry.getClass())) {
                        template = entry;
                        break outer;
                    }
                }
            }
            // No widget fitted any strategy; the screen is tried again on a later attempt.
            if (btnClass == null) {
                return;
            }
        }
        // Each list gets at most one entry check, stopping at its first button; lists without a
        // button are left out.
        List<List<Object>> targets = new ArrayList<List<Object>>();
        for (List<Object> list : lists) {
            for (Object entry : list) {
                if (btnClass.isInstance(entry)) {
                    if (template == null) {
                        template = entry;
                    }
                    targets.add(list);
                    break;
                }
            }
        }
        if (targets.isEmpty()) {
            return; // cet ecran n'a pas encore de boutons
        }

        // Fixed placement at x=6, y=6, 98 wide and 20 high in the screen's coordinates.
        int x = 6;
        int y = 6;
        int w = 98;
        int h = 20;
        String label = buttonLabel;

        Object fresh;
        // The legacy path is taken only when neither the builder nor the modern constructor was
        // resolved.
        if (builder == null && ctorLegacy != null && ctorModern == null) {
            // ancien constructeur : (id, x, y, largeur, hauteur, libelle)
            fresh = ctorLegacy.newInstance(1398035009, x, y, w, h, label);
            // champs de l'ecran pouvant recevoir le bouton clique (detection du clic par sondage)
            clickFields.clear();
            // Collects non-list fields of the screen base whose type could hold a btnClass
            // instance, excluding plain Object fields.
            for (Class<?> c = screenBase; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())
                            && !List.class.isAssignableFrom(field.getType())
                            && field.getType().isAssignableFrom(btnClass)
                            && field.getType() != Object.class) {
                        field.setAccessible(true);
                        clickFields.add(field);
                    }
                }
            }
        } else {
            final Object text = makeText(textType, label, template);
            if (text == null) {
                throw new IllegalStateException("texte du bouton impossible \u00e0 cr\u00e9er");
            }
            // The proxy implements the press interface: Object methods answer with identity
            // semantics and a fixed name, and any other call opens the menu and returns null.
            Object consumer = Proxy.newProxyInstance(
                    pressIface.getClassLoader(),
                    new Class<?>[]{pressIface},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                if (method.getName().equals("equals")) {
                                    return proxy == args[0];
                                }
                                if (method.getName().equals("hashCode")) {
                                    return System.identityHashCode(proxy);
                                }
                                return "TelmelinButton";
                            }
                            openMenu("button");
                            return null;
                        }
                    });
            // Builder path: builder(text, callback), then bounds(x, y, w, h) on the returned
            // builder, then build() for the widget.
            if (builder != null) {
                Object b = builder.invoke(null, text, consumer);
                b = bounds.invoke(b, x, y, w, h);
                fresh = build.invoke(b);
            } else {
                fresh = ctorModern.newInstance(x, y, w, h, text, consumer);
            }
        }

        // ajoute dans toutes les listes de l'ecran qui contiennent deja des boutons
        for (List<Object> list : targets) {
            // Added to every target list, as a screen may keep its buttons in more than one list.
            list.add(fresh);
        }
        // Clearing the last attempt and recording button, screen and list together is what lets
        // ensureButton recognise the button as present on the next cycle.
        lastAttemptScreen = null;
        button = fresh;
        buttonScreen = screen;
        buttonList = targets.get(0);
        // Resets click tracking so a stale value from an earlier screen cannot suppress the first
        // click.
        lastClickValue = null;
        if (bridge != null) {
            bridge.send("{\"type\":\"button\",\"screen\":\"" + kind + "\"}");
        }
    }

    /** Strategie de construction selon la version : builder, constructeur
     * moderne, ou ancien constructeur. */
    static boolean resolveStrategy(Class<?> candidate) {
        // Tries, up the candidate's hierarchy, a static builder first, then the modern
        // constructor, then the legacy one; the first match fills the strategy fields and returns
        // true, and errors are logged once and treated as no match.
        try {
            // 1) builder statique : (texte, action) -> B, B.(int,int,int,int) -> B, B.() -> bouton
            for (Class<?> c = candidate; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (!Modifier.isStatic(method.getModifiers())
                            || !Modifier.isPublic(method.getModifiers())) {
                        continue;
                    }
                    Class<?>[] params = method.getParameterTypes();
                    // The builder factory must be public static, take two parameters, and take a
                    // press callback as the second.
                    if (params.length != 2 || !isPress(params[1], c)) {
                        continue;
                    }
                    Class<?> builderClass = method.getReturnType();
                    Method bounds4 = null;
                    Method build0 = null;
                    // The builder type must offer a four-int method returning the builder and a
                    // no-argument method returning the widget type; the last match in getMethods
                    // order is kept.
                    for (Method bm : builderClass.getMethods()) {
                        Class<?>[] p = bm.getParameterTypes();
                        if (p.length == 4 && p[0] == int.class && p[1] == int.class
                                && p[2] == int.class && p[3] == int.class
                                && bm.getReturnType() == builderClass) {
                            bounds4 = bm;
                        }
                        if (p.length == 0 && c.isAssignableFrom(bm.getReturnType())
                                && bm.getReturnType() != Object.class) {
                            build0 = bm;
                        }
                    }
                    if (bounds4 == null || build0 == null) {
                        continue;
                    }
                    builder = method;
                    bounds = bounds4;
                    build = build0;
                    pressIface = params[1];
                    textType = params[0];
                    btnClass = c;
                    return true;
                }
            }
            // 2) constructeur moderne : (int,int,int,int,texte, action)
            for (Class<?> c = candidate; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Constructor<?> ctor : c.getConstructors()) {
                    Class<?>[] p = ctor.getParameterTypes();
                    // Requires four ints, a text parameter the widget can return through some
                    // getter, and a press callback last.
                    if (p.length != 6 || p[0] != int.class || p[1] != int.class
                            || p[2] != int.class || p[3] != int.class
                            || !isPress(p[5], c) || !hasGetter(c, p[4])) {
                        continue;
                    }
                    ctorModern = ctor;
                    pressIface = p[5];
                    textType = p[4];
                    btnClass = c;
                    return true;
                }
            }
            // 3) ancien constructeur : (int,int,int,int,int,String)
            for (Class<?> c = candidate; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Constructor<?> ctor : c.getConstructors()) {
                    Class<?>[] p = ctor.getParameterTypes();
                    if (p.length != 6 || p[0] != int.class || p[1] != int.class
                            || p[2] != int.class || p[3] != int.class
                            || p[4] != int.class || p[5] != String.class) {
                        continue;
                    }
                    ctorLegacy = ctor;
                    btnClass = c;
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            logOnce("analyse des boutons", t);
            return false;
        }
    }

    /**
     * String labels always pass; any other text type must be the exact return type of some public
     * no-argument method of the widget.
     */
    static boolean hasGetter(Class<?> widget, Class<?> textClass) {
        if (textClass == String.class) {
            return true; // le texte sera passe tel quel
        }
        for (Method method : widget.getMethods()) {
            if (method.getParameterTypes().length == 0 && method.getReturnType() == textClass) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts an interface with exactly one abstract method whose single parameter can receive the
     * widget, the shape of a press callback.
     */
    static boolean isPress(Class<?> iface, Class<?> widget) {
        if (!iface.isInterface()) {
            return false;
        }
        Method abstractMethod = null;
        for (Method method : iface.getMethods()) {
            if (Modifier.isAbstract(method.getModifiers())) {
                if (abstractMethod != null) {
                    return false;
                }
                abstractMethod = method;
            }
        }
        return abstractMethod != null && abstractMethod.getParameterTypes().length == 1
                && abstractMethod.getParameterTypes()[0].isAssignableFrom(widget);
    }

    /**
     * Returns the label as is for String; otherwise calls every public static one-String factory
     * of the text class and scores its toString output. A literal text scores 3 and a translation
     * scores 1, so a literal factory beats a translating one; other factories are skipped.
     */
    static Object makeText(Class<?> textClass, String label, Object getterHost) {
        if (textClass == String.class) {
            return label;
        }
        // usine statique la plus specifique : texte litteral avant traduction
        Object best = null;
        int bestScore = 0;
        for (Method method : textClass.getDeclaredMethods()) {
            try {
                if (!Modifier.isStatic(method.getModifiers())
                        || !Modifier.isPublic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] p = method.getParameterTypes();
                if (p.length != 1 || p[0] != String.class
                        || !textClass.isAssignableFrom(method.getReturnType())) {
                    continue;
                }
                Object value = method.invoke(null, label);
                String repr = String.valueOf(value);
                int score;
                if (repr.contains("literal{") || repr.contains("text='" + label + "'")) {
                    score = 3;
                } else if (repr.startsWith("translation{")) {
                    score = 1;
                } else {
                    continue;
                }
                if (score > bestScore) {
                    best = value;
                    bestScore = score;
                }
            } catch (Throwable ignored) {
                // usine suivante
            }
        }
        if (best != null) {
            return best;
        }
        // secours : constructeur (String) de la classe d'un texte lu sur le bouton modele
        try {
            // When no factory matched, the first text read from the template widget supplies a
            // class whose String constructor builds the label; null means no text could be made.
            for (Method method : getterHost.getClass().getMethods()) {
                if (method.getParameterTypes().length == 0
                        && textClass.isAssignableFrom(method.getReturnType())
                        && method.getReturnType() != Object.class) {
                    Object text = method.invoke(getterHost);
                    if (text != null) {
                        return text.getClass().getConstructor(String.class).newInstance(label);
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            logOnce("libell\u00e9", t);
            return null;
        }
    }

    // --- detection du clic pour l'ancien constructeur ---

    static void pollLegacyClick(Object screen) {
        // Legacy buttons have no callback, so a screen field pointing at our button is taken as a
        // click and reset to null, as the existing note says.
        Object current = button;
        if (ctorLegacy == null || current == null || screen != buttonScreen) {
            return;
        }
        try {
            // un champ de l'ecran qui pointe sur notre bouton signale un clic ;
            // on le remet a null pour ne pas le compter deux fois
            Object pressed = null;
            for (Field field : clickFields) {
                Object value = field.get(screen);
                if (value == current) {
                    pressed = value;
                    field.set(screen, null);
                }
            }
            // Opens the menu only when the pressed value differs from the previous poll, so one
            // click is counted once even if the field is not cleared.
            if (pressed != null && lastClickValue != pressed) {
                openMenu("button");
            }
            lastClickValue = pressed;
        } catch (Throwable t) {
            logOnce("clic", t);
        }
    }

    // --- scan des classes au chargement ---

    /**
     * Voit chaque classe chargee et repere l'ecran titre et le menu pause par
     * les cles de traduction presentes dans leur bytecode. Ne modifie rien.
     */
    static final class Scanner implements ClassFileTransformer {
        /**
         * Called by the JVM for every class defined after registration; it only records names and
         * never alters bytecode.
         */
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                ProtectionDomain domain, byte[] data) {
            try {
                // Skips redefinitions and classes of the bootstrap loader, and any call without a
                // name or bytes.
                if (name == null || data == null || redefined != null || loader == null) {
                    return null;
                }
                // Library and JDK packages are skipped so only game classes are scanned for the
                // keys.
                if (name.startsWith("java/") || name.startsWith("javax/") || name.startsWith("jdk/")
                        || name.startsWith("sun/") || name.startsWith("com/sun/")
                        || name.startsWith("org/lwjgl/") || name.startsWith("com/google/")
                        || name.startsWith("io/netty/") || name.startsWith("it/unimi/")
                        || name.startsWith("org/apache/") || name.startsWith("org/slf4j/")
                        || name.startsWith("org/objectweb/") || name.startsWith("telmelin/agent/")) {
                    return null;
                }
                boolean hasReturn = contains(data, RETURN);
                boolean hasTitle = contains(data, SINGLE) && contains(data, MULTI);
                if (!hasReturn && !hasTitle) {
                    return null;
                }
                String bin = name.replace('/', '.');
                // The loader is stored before the name so discover never sees a name without its
                // loader.
                loaders.put(bin, loader);
                if (hasTitle) {
                    titleNames.add(bin);
                }
                if (hasReturn) {
                    pauseNames.add(bin);
                }
            } catch (Throwable t) {
                // ne jamais casser le chargement du jeu
            }
            // Returning null tells the JVM to keep the class bytes unchanged.
            return null;
        }
    }
}
