/*
 * Tracks which online accounts have the mod by sending five-character UUID prefixes to the
 * endpoint named in the "badge" configuration section. tick runs on the calling thread: it picks
 * the prefixes, decides from the timing fields whether a request is due, and starts a daemon
 * thread running ask. ask posts the JSON, replaces known with the returned ids and may change
 * every. The two sides share known, busy, failed, every and nextAt through static fields, and has
 * answers from known plus the local id.
 */
package telmelin.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** Qui, parmi les joueurs en ligne, a le mod installé. Le pseudo ne compte pas : le compte seul.
 *
 *  On envoie au serveur-API les préfixes (5 caractères) des UUID des joueurs en ligne, et il
 *  répond par la liste des comptes qui ont le mod.
 *
 *  Le serveur-API peut régler le rythme de ses questions (« every » dans sa réponse, borné
 *  entre 30 s et 10 min). */
public final class BadgeClient {

    /**
     * Floor between two requests in milliseconds, kept even when new prefixes appear.
     */
    private static final int MIN_GAP  = 10_000;
    /**
     * Back-off after a failed request; ask pushes nextAt this far ahead.
     */
    private static final int ON_ERROR = 120_000;

    private static volatile Set<UUID> known = Set.of();
    /**
     * Prefixes of the last request, used to notice players who joined since.
     */
    private static Set<String> asked = Set.of();
    private static long nextAt, lastAt;
    private static volatile boolean busy;
    /** Intervalle entre deux questions, en millisecondes. */
    private static volatile int every = 60_000;
    private static volatile boolean failed, warned;
    private static UUID self;
    /** Garde-fou en cas de crash : on coupe sans désinstaller le mod. */
    private static volatile boolean off;

    private BadgeClient() {}

    /** La section « badge » de la configuration, ou null. */
    private static JsonObject config() {
        JsonObject j = Config.get();
        return j.has("badge") && j.get("badge").isJsonObject() ? j.getAsJsonObject("badge") : null;
    }

    static void disable() { off = true; }

    /**
     * The configuration is read on each call, so adding or removing the "badge" section takes
     * effect within Config's reload window.
     */
    public static boolean enabled() { return !off && config() != null; }

    public static boolean has(UUID id) {
        // The local account counts as equipped whenever the feature is enabled, with no lookup,
        // since tick never sends its own prefix.
        return id != null && enabled() && (id.equals(self) || known.contains(id));
    }

    public static void tick(UUID me, Collection<UUID> online) {
        self = me;
        JsonObject cfg = config();
        String api = cfg != null && cfg.has("api") ? cfg.get("api").getAsString() : "";
        // Without an "api" value, earlier answers are dropped so no other player keeps a badge.
        if (api.isEmpty()) { if (!known.isEmpty()) known = Set.of(); return; }

        /* les préfixes distincts des joueurs en ligne (UUID v4), soi-même à part, 300 au plus. */
        Set<String> prefixes = new TreeSet<>();
        for (UUID id : online) {
            // Ids other than version 4 are skipped, and so is the local id, already covered by
            // has.
            if (id == null || id.version() != 4 || id.equals(me)) continue;
            prefixes.add(id.toString().substring(0, 5));
            // The TreeSet keeps prefixes sorted and without duplicates, so two players sharing a
            // prefix send one entry; the loop stops at 300.
            if (prefixes.size() >= 300) break;
        }
        if (prefixes.isEmpty()) { asked = Set.of(); return; }

        long now = System.currentTimeMillis();
        // True when some current prefix was missing from the last request; players leaving never
        // count as news.
        boolean news = !asked.containsAll(prefixes);
        if (busy || now - lastAt < MIN_GAP) return;
        // Example: with every at 60000 and the last request 15000 ms ago, a newly joined player
        // triggers a request now. After a failure, nextAt must be reached first.
        if (now < nextAt && !(news && !failed)) return;
        // These fields are set before the thread starts, so the next tick sees busy and starts no
        // second request.
        asked = prefixes; lastAt = now; nextAt = now + every; busy = true;
        Thread t = new Thread(() -> ask(api, prefixes), "Telmelin badge");
        t.setDaemon(true);
        t.start();
    }

    private static void ask(String api, Set<String> prefixes) {
        try {
            JsonArray list = new JsonArray();
            for (String p : prefixes) list.add(p);
            JsonObject body = new JsonObject();
            body.add("prefixes", list);

            HttpURLConnection conn = (HttpURLConnection)
                    URI.create(api + (api.contains("?") ? "&" : "?") + "a=who").toURL().openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", "Telmelin-Companion");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != 200) {
                conn.disconnect(); // the unread error reply would otherwise keep the socket open
                throw new IllegalStateException("réponse " + code);
            }
            JsonObject reply;
            try (InputStream in = conn.getInputStream()) {
                // At most 256 KiB of the reply is read.
                reply = JsonParser.parseString(new String(in.readNBytes(256 * 1024), StandardCharsets.UTF_8)).getAsJsonObject();
            }

            Set<UUID> found = new HashSet<>();
            for (JsonElement e : reply.getAsJsonArray("players")) {
                String s = e.getAsString();
                // Ids arrive as 32 characters without dashes; other lengths are skipped, and
                // dashes are put back in the 8-4-4-4-12 layout.
                if (s.length() != 32) continue;
                found.add(UUID.fromString(
                        s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16)
                        + "-" + s.substring(16, 20) + "-" + s.substring(20)));
            }
            if (reply.has("every"))
                every = Math.max(30, Math.min(600, reply.get("every").getAsInt())) * 1000;
            // known is replaced as a whole, so readers see either the old set or the new one,
            // never a half-filled one.
            known = Set.copyOf(found);
            failed = false;
        } catch (Throwable t) {
            failed = true;
            nextAt = System.currentTimeMillis() + ON_ERROR;
            // Only the first failure is logged; later ones just push nextAt.
            if (!warned) TelmelinCompanion.LOG.info("[Telmelin] API du badge injoignable : {}", t.toString());
            warned = true;
        } finally {
            // Cleared whatever happens, so tick can start the next request.
            busy = false;
        }
    }
}
