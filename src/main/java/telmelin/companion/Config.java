/*
 * Loads a JSON object from the path in the telmelin.companion system property and hands it to
 * callers. get checks the file's modification time at most every 1500 ms and reparses only when
 * that time differs, bumping generation so that caches such as Cosmetics know to rebuild. All
 * access is synchronized on the class.
 */
package telmelin.companion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Configuration read from the file named by the telmelin.companion system property, reloaded when it changes. */
public final class Config {

    private static final Path PATH;

    static {
        String prop = System.getProperty("telmelin.companion");
        // With the property absent or empty, PATH is null and the configuration stays an empty
        // object.
        PATH = prop != null && !prop.isEmpty() ? Paths.get(prop) : null;
    }

    private static JsonObject json = new JsonObject();
    /**
     * Long.MIN_VALUE means "never checked" and forces the first get to look at the file whatever
     * lastCheck holds.
     */
    private static long mtime = Long.MIN_VALUE;
    private static long lastCheck;
    private static int generation;

    private Config() {}

    /** Returns the current configuration, checking the file at most once per second and a half. */
    public static synchronized JsonObject get() {
        long now = System.currentTimeMillis();
        if ((now - lastCheck) >= 1500L || mtime == Long.MIN_VALUE) {
            lastCheck = now;
            reloadIfChanged();
        }
        return json;
    }

    /** Bumps whenever a changed file is loaded. */
    public static synchronized int generation() {
        get();
        return generation;
    }

    private static void reloadIfChanged() {
        if (PATH == null) {
            // Setting 0 ends the forced first check; generation stays at 0.
            if (mtime == Long.MIN_VALUE) mtime = 0L;
            return;
        }
        try {
            long modified = Files.getLastModifiedTime(PATH).toMillis();
            // An unchanged time means no reparse and no generation bump.
            if (modified == mtime) return;
            JsonElement e = JsonParser.parseString(
                    new String(Files.readAllBytes(PATH), StandardCharsets.UTF_8));
            // Valid JSON that is not an object becomes an empty object, so callers can always call
            // has.
            json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            mtime = modified;
            ++generation;
        } catch (Exception e) {
            // Only a failure on the very first check is logged. Afterwards mtime is 0, so each
            // later check retries silently and json keeps its last loaded value.
            if (mtime == Long.MIN_VALUE) {
                TelmelinCompanion.LOG.warn("[Telmelin] configuration illisible ({}) : {}", PATH, e.toString());
            }
            mtime = 0L;
        }
    }

    public static boolean layoutTelmelin() {
        JsonObject j = get();
        return j.has("layout") && "telmelin".equals(j.get("layout").getAsString());
    }

    /** Where the configuration lives. */
    public static String describe() { return PATH == null ? "sans configuration" : PATH.toString(); }
}
