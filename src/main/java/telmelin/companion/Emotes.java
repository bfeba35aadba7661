/*
 * Keeps at most one emote playing and mixes its keyframed pose into the player model on each
 * render. refresh() rebuilds the emote list, key, camera flag, title and hint from the "emotes"
 * config section whenever Config.generation() changes, and list() and key() call it first. onKey
 * only flags a wheel request; tick opens EmoteWheelScreen, watches for interruptions and stops the
 * emote, while play and stop own the start time, the fade start and the saved camera mode. Each
 * render calls beginRender to sample every track into the shared has, rot and pos arrays and to
 * set weight, then applyModel and applyRoot read them, and endRender clears active.
 */
package telmelin.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/**
 * Émotes : courtes animations de pose, choisies dans la roue d'émotes ouverte
 * par une touche. L'animation se mélange à la pose du joueur sans remplacer le
 * modèle, ce qui permet d'arrêter l'émote en douceur quand le joueur se
 * déplace. La liste et les réglages viennent de la section « emotes » de la
 * configuration, relue à chaque nouvelle génération.
 */
public final class Emotes {

    /**
     * Order used to index tracks, has, rot and pos; the first six entries line up with the parts
     * array in applyModel and the last is the root track read by applyRoot.
     */
    static final String[] PARTS =
            {"head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "root"};
    /**
     * Position of "root" in PARTS; it must stay in step with that array.
     */
    static final int ROOT = 6;
    /**
     * Fade length in seconds, shared by the fade-in, the fade-out before duration and the fade
     * after an interruption; tick stops an interrupted emote BLEND seconds after fadeFrom.
     */
    static final float BLEND = 0.2F;
    /**
     * Factor applied to keyframe angles, which are written in degrees, before blend mixes them
     * into the part rotation fields.
     */
    private static final float DEG = 0.017453292F;

    /**
     * One parsed emote: duration is at least 0.05 seconds, thumb is the time the self-test waits
     * before capturing it, and a null entry in tracks means that part is left untouched.
     */
    public static final class Emote {
        public String id;
        public String name;
        float duration;
        boolean loop;
        float thumb;
        final Key[][] tracks = new Key[PARTS.length][];
    }

    /**
     * One keyframe at time t in seconds; rot and pos components missing from the JSON stay 0, and
     * linear makes sample interpolate straight from this key to the next instead of easing.
     */
    static final class Key {
        float t;
        final float[] rot = new float[3];
        final float[] pos = new float[3];
        boolean linear;
    }

    private static List<Emote> list = Collections.emptyList();
    private static int key = GLFW.GLFW_KEY_B;
    private static boolean camera = true;
    private static String title = "Émotes";
    private static List<String> hint = Collections.emptyList();
    /**
     * Starts at -1 so the first refresh reloads unless Config.generation() itself returns -1.
     */
    private static int configGeneration = -1;
    /**
     * Shared by refresh and beginRender, so only the first parse or render failure is logged.
     */
    private static boolean warned;

    private static Emote playing;
    private static long startNanos;
    /**
     * Elapsed seconds at which the interruption fade began, or -1 while none has begun.
     */
    private static float fadeFrom = -1F;
    /**
     * Any health below this value counts as an interruption in interrupted.
     */
    private static float healthAtStart;
    /**
     * Camera mode saved by play when it switched views; non-null only while stop still has to
     * restore it.
     */
    private static class_5498 cameraBefore;
    /**
     * Set by onKey and consumed by the next tick, which opens the wheel screen itself.
     */
    private static boolean wheelRequested;

    private static boolean keyHeld;
    private static boolean active;
    /**
     * Mix factor from 0 to 1 computed by beginRender; 0 leaves the model in its own pose.
     */
    private static float weight;
    /**
     * Per-render buffers written by beginRender and read by applyModel and applyRoot in the same
     * render; has[i] false means track i is absent.
     */
    private static final boolean[] has = new boolean[PARTS.length];
    private static final float[][] rot = new float[PARTS.length][3];
    private static final float[][] pos = new float[PARTS.length][3];
    /**
     * Counts of model and root blends, logged by SelfTest to show that rendering reached the
     * emote.
     */
    static int modelHits;
    static int rootHits;

    private Emotes() {}

    /**
     * Does nothing until the config generation moves, then parses into locals and publishes them
     * together at the end.
     */
    private static void refresh() {
        int gen = Config.generation();
        if (gen == configGeneration) {
            return;
        }
        configGeneration = gen;
        List<Emote> out = new ArrayList<>();
        int k = GLFW.GLFW_KEY_B;
        boolean cam = true;
        String ti = "Émotes";
        List<String> hi = new ArrayList<>();
        try {
            JsonObject cfg = Config.get();
            if (cfg.has("emotes") && cfg.get("emotes").isJsonObject()) {
                JsonObject e = cfg.getAsJsonObject("emotes");
                if (e.has("key")) k = e.get("key").getAsInt();
                if (e.has("camera")) cam = e.get("camera").getAsBoolean();
                if (e.has("title")) ti = e.get("title").getAsString();
                if (e.has("hint")) {
                    JsonElement h = e.get("hint");
                    if (h.isJsonArray()) {
                        for (JsonElement line : h.getAsJsonArray()) hi.add(line.getAsString());
                    } else hi.add(h.getAsString());
                }
                if (e.has("list")) {
                    for (JsonElement el : e.getAsJsonArray("list")) out.add(parse(el.getAsJsonObject()));
                }
            }
        } catch (Throwable t) {
            // One malformed entry empties the whole list, not just that emote; key, camera, title
            // and hint values read before the failure are still applied.
            out.clear();
            if (!warned) TelmelinCompanion.LOG.warn("[Telmelin] émotes ignorées", t);
            warned = true;
        }
        // list() and hint() hand out unmodifiable lists that are replaced, not changed, on the
        // next reload.
        list = Collections.unmodifiableList(out);
        key = k;
        camera = cam;
        title = ti;
        hint = Collections.unmodifiableList(hi);
        if (!out.isEmpty())
            TelmelinCompanion.LOG.info("[Telmelin] émotes chargées : {} (touche {})", out.size(), k);
        // Si l'émote en cours n'existe plus après une modification live, on coupe.
        if (playing != null && out.stream().noneMatch(x -> x.id.equals(playing.id)))
            stop(class_310.method_1551());
    }

    /**
     * id, duration and tracks are required, and a missing one throws, which refresh turns into an
     * empty list. duration is floored at 0.05 seconds so the modulo and fade division in
     * beginRender stay finite, e.g. 0 becomes 0.05. Keys keep their JSON order, and sample relies
     * on t increasing along each track.
     */
    private static Emote parse(JsonObject o) {
        Emote e = new Emote();
        e.id = o.get("id").getAsString();
        e.name = o.has("name") ? o.get("name").getAsString() : e.id;
        e.duration = Math.max(0.05F, o.get("duration").getAsFloat());
        e.loop = o.has("loop") && o.get("loop").getAsBoolean();
        // Without "thumb" the capture time is mid-emote, e.g. duration 3 gives 1.5.
        e.thumb = o.has("thumb") ? o.get("thumb").getAsFloat() : e.duration / 2F;
        JsonObject tracks = o.getAsJsonObject("tracks");
        for (int i = 0; i < PARTS.length; i++) {
            // Absent or empty tracks stay null, so beginRender sets has[i] false and the part
            // keeps its own pose.
            if (!tracks.has(PARTS[i])) continue;
            JsonArray a = tracks.getAsJsonArray(PARTS[i]);
            if (a.isEmpty()) continue;
            Key[] keys = new Key[a.size()];
            for (int j = 0; j < keys.length; j++) {
                JsonObject ko = a.get(j).getAsJsonObject();
                Key kk = new Key();
                kk.t = ko.get("t").getAsFloat();
                vec(ko, "rot", kk.rot);
                vec(ko, "pos", kk.pos);
                // Only the presence of "lin" counts; its value is ignored, so "lin": false also
                // selects linear interpolation.
                kk.linear = ko.has("lin");
                keys[j] = kk;
            }
            e.tracks[i] = keys;
        }
        return e;
    }

    /**
     * Copies up to three numbers; a missing or short array leaves the remaining components at 0.
     */
    private static void vec(JsonObject o, String name, float[] out) {
        if (!o.has(name)) return;
        JsonArray a = o.getAsJsonArray(name);
        for (int i = 0; i < 3 && i < a.size(); i++) out[i] = a.get(i).getAsFloat();
    }

    /**
     * Only list() and key() trigger a reload; title() and hint() return what the last refresh set.
     */
    public static List<Emote> list() { refresh(); return list; }
    public static int key() { refresh(); return key; }
    public static String title() { return title; }
    public static List<String> hint() { return hint; }
    public static Emote playing() { return playing; }

    /** La touche d'émotes est maintenue. */
    static boolean keyHeld() { return keyHeld; }

    // ---- touche : simple appui sans modificateur = roue ----

    public static void onKey(int keyCode, int action, int modifiers) {
        if (keyCode != key) return;
        // Any action other than release keeps keyHeld true, so key repeats leave it set.
        keyHeld = action != GLFW.GLFW_RELEASE;
        // Only a plain press with modifiers 0 can request the wheel; key() refreshes and re-checks
        // the binding, and the request waits for tick.
        if (action == GLFW.GLFW_PRESS && modifiers == 0) {
            class_310 mc = class_310.method_1551();
            // La roue ne s'ouvre que hors écran, en jeu, et s'il y a des émotes.
            if (mc.field_1755 == null && mc.field_1724 != null)
                if (keyCode == key() && !list.isEmpty()) wheelRequested = true;
        }
    }

    /** Lance une émote, sauf si le joueur est dans un état qui l'empêche. */
    public static void play(Emote e) {
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        // A blocked state silently refuses the emote, the same states that also interrupt one in
        // interrupted.
        if (p == null || e == null || blocked(mc, p)) return;
        // Calling play while another emote runs replaces it without stop, so a camera mode saved
        // earlier stays saved and the fade restarts from 0.
        playing = e;
        startNanos = class_156.method_648();
        fadeFrom = -1F;
        healthAtStart = p.method_6032();
        // Switches to class_5498.field_26666 only when camera is enabled, nothing is saved yet and
        // the current mode's method_31034() is true.
        if (camera && cameraBefore == null && mc.field_1690.method_31044().method_31034()) {
            cameraBefore = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.field_26666);
        }
        TelmelinCompanion.LOG.info("[Telmelin] émote : {}", e.id);
    }

    /** Arrête l'émote et rend la vue d'avant si elle a été changée. */
    public static void stop(class_310 mc) {
        if (playing != null) TelmelinCompanion.LOG.info("[Telmelin] émote terminée : {}", playing.id);
        playing = null;
        fadeFrom = -1F;
        // The saved mode comes back only if the view is still field_26666, so a view changed
        // during the emote is kept; the saved value is dropped either way.
        if (cameraBefore != null) {
            if (mc.field_1690.method_31044() == class_5498.field_26666)
                mc.field_1690.method_31043(cameraBefore);
            cameraBefore = null;
        }
    }

    /**
     * Seconds since play, read from the same clock that set startNanos.
     */
    private static float elapsed() {
        return (class_156.method_648() - startNanos) / 1e9F;
    }

    private static boolean blocked(class_310 mc, class_746 p) {
        return p.method_5765() || p.method_5681() || p.method_6128() || p.method_6113()
                || p.method_29504() || p.method_7325();
    }

    /**
     * Movement flags on field_3913, either of the option keys field_1886 and field_1904 reporting
     * method_1434, any health loss since play, or a blocked state all interrupt; a null field_3913
     * counts as no movement.
     */
    private static boolean interrupted(class_310 mc, class_746 p) {
        class_744 in = p.field_3913;
        boolean moving = in != null && (in.field_3910 || in.field_3909
                || in.field_3908 || in.field_3906 || in.field_3904 || in.field_3903);
        return moving || mc.field_1690.field_1886.method_1434() || mc.field_1690.field_1904.method_1434()
                || p.method_6032() < healthAtStart || blocked(mc, p);
    }

    public static void tick(class_310 mc) {
        // Refreshing first lets a live config change reach the list, and may stop an emote that
        // was removed.
        refresh();
        if (wheelRequested) {
            wheelRequested = false;
            // Screen, player and list are checked again because they may have changed since the
            // key press.
            if (mc.field_1755 == null && mc.field_1724 != null && !list.isEmpty())
                mc.method_1507(new EmoteWheelScreen(list));
        }
        if (playing == null) return;
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) {
            stop(mc);
            return;
        }
        // Interruption is only detected while mc.field_1755 is null, and only once, since fadeFrom
        // then stays set until stop.
        if (fadeFrom < 0 && mc.field_1755 == null && interrupted(mc, p)) fadeFrom = elapsed();
        float t = elapsed();
        // Stops BLEND seconds after an interruption, e.g. fadeFrom 1.3 ends at 1.5, or at duration
        // for a non-looping emote; a looping emote ends only through interruption or stop.
        if ((fadeFrom >= 0 && t >= fadeFrom + BLEND)
                || (!playing.loop && t >= playing.duration)) {
            stop(mc);
        }
    }

    /** Autotest : lance l'estompe comme une interruption, sans passer par le clavier. */
    static void interruptForTest() {
        // Starts the same fade as an interruption without reading any input.
        if (playing != null && fadeFrom < 0) fadeFrom = elapsed();
    }

    /**
     * Smoothstep easing: 0 and 1 map to themselves with zero slope, 0.5 stays 0.5 and 0.25 gives
     * 0.15625.
     */
    private static float smooth(float u) {
        return u * u * (3F - 2F * u);
    }

    /**
     * Wraps into [-180, 180); the added 360 keeps Java's signed % positive, e.g. 270 becomes -90,
     * -190 becomes 170 and 180 becomes -180.
     */
    private static float wrap(float a) {
        return ((a + 180F) % 360F + 360F) % 360F - 180F;
    }

    /**
     * Clamps to the first or last key outside the track's time span, otherwise interpolates the
     * chosen vector between the two keys around t.
     */
    private static void sample(Key[] keys, float t, boolean rotation, float[] out) {
        Key first = keys[0], last = keys[keys.length - 1];
        if (t <= first.t || keys.length == 1) {
            System.arraycopy(rotation ? first.rot : first.pos, 0, out, 0, 3);
            return;
        }
        if (t >= last.t) {
            System.arraycopy(rotation ? last.rot : last.pos, 0, out, 0, 3);
            return;
        }
        int i = 0;
        while (i < keys.length - 2 && t >= keys[i + 1].t) i++;
        Key a = keys[i], b = keys[i + 1];
        // With keys at 1 and 2 and t 1.5, v is 0.5; smooth keeps 0.5 at the midpoint but bends
        // values either side of it.
        float v = (t - a.t) / (b.t - a.t);
        float u = a.linear ? v : smooth(v);
        float[] va = rotation ? a.rot : a.pos;
        float[] vb = rotation ? b.rot : b.pos;
        // Components are interpolated one by one without wrapping, so 170 to -170 swings through
        // 0; beginRender wraps only the result.
        for (int c = 0; c < 3; c++) out[c] = va[c] + (vb[c] - va[c]) * u;
    }

    // ---- rendu ----

    public static void beginRender(class_742 player) {
        active = false;
        Emote e = playing;
        if (e == null || !Cosmetics.appliesTo(player)) return;
        try {
            float el = elapsed();
            // Looping emotes repeat with el % duration; others hold their last pose once duration
            // is reached.
            float t = e.loop ? el % e.duration : Math.min(el, e.duration);
            float wIn = class_3532.method_15363(el / BLEND, 0F, 1F);
            float wOut = e.loop ? 1F : class_3532.method_15363((e.duration - el) / BLEND, 0F, 1F);
            float wFade = fadeFrom < 0 ? 1F : class_3532.method_15363(1F - (el - fadeFrom) / BLEND, 0F, 1F);
            // The smallest of the fade-in, fade-out and interruption ramps wins, e.g. duration 2
            // and el 1.9 give wIn 1 and wOut 0.5, so weight 0.5.
            weight = Math.min(Math.min(wIn, wOut), wFade);
            for (int i = 0; i < PARTS.length; i++) {
                Key[] keys = e.tracks[i];
                has[i] = keys != null;
                if (keys == null) continue;
                sample(keys, t, true, rot[i]);
                for (int c = 0; c < 3; c++) rot[i][c] = wrap(rot[i][c]);
                sample(keys, t, false, pos[i]);
            }
            // At el 0 the fade-in gives weight 0, so nothing is applied on that first frame.
            active = weight > 0;
        } catch (Throwable ex) {
            // A render failure is logged once and stops the emote, which gives back the saved
            // camera mode; active stays false.
            if (!warned) TelmelinCompanion.LOG.warn("[Telmelin] émote interrompue", ex);
            warned = true;
            stop(class_310.method_1551());
        }
    }

    /**
     * Clearing active stops the shared buffers from reaching models drawn after this render.
     */
    public static void endRender() { active = false; }

    /**
     * Mélange la pose courante du modèle et la pose de l'émote selon le poids
     * du fondu d'entrée, de sortie et d'interruption.
     */
    public static void applyModel(class_591<?> m) {
        if (!active) return;
        modelHits++;
        // Ordered like the first six PARTS entries, so index i picks the matching track.
        class_630[] parts = {m.field_3398, m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397};
        for (int i = 0; i < parts.length; i++) if (has[i]) blend(parts[i], i);
        // Les couches extérieures du skin suivent les parties qu'elles recouvrent.
        m.field_3394.method_17138(m.field_3398);
        m.field_3483.method_17138(m.field_3391);
        m.field_3486.method_17138(m.field_3401);
        m.field_3484.method_17138(m.field_27433);
        m.field_3479.method_17138(m.field_3392);
        m.field_3482.method_17138(m.field_3397);
    }

    /**
     * Each angle and position is mixed from its current value toward the emote target by weight;
     * positions target the part's initial pose from method_41921 plus the track offset, so a pos
     * of 0 means the default position.
     */
    private static void blend(class_630 p, int i) {
        class_5603 init = p.method_41921();
        float w = weight;
        p.field_3654 = class_3532.method_16439(w, p.field_3654, rot[i][0] * DEG);
        p.field_3675 = class_3532.method_16439(w, p.field_3675, rot[i][1] * DEG);
        p.field_3674 = class_3532.method_16439(w, p.field_3674, rot[i][2] * DEG);
        p.field_3657 = class_3532.method_16439(w, p.field_3657, init.field_27702 + pos[i][0]);
        p.field_3656 = class_3532.method_16439(w, p.field_3656, init.field_27703 + pos[i][1]);
        p.field_3655 = class_3532.method_16439(w, p.field_3655, init.field_27704 + pos[i][2]);
    }

    /** Décale et tourne toute la pose du joueur selon la piste racine. */
    public static void applyRoot(class_4587 pose) {
        // Positions are scaled by weight and divided by 16, x and y negated, e.g. pos y 8 at
        // weight 0.5 gives -0.25; rotations apply in z, y, x order with y and x negated.
        if (!active || !has[ROOT]) return;
        rootHits++;
        float w = weight;
        float[] r = rot[ROOT], p = pos[ROOT];
        pose.method_46416(-p[0] * w / 16F, -p[1] * w / 16F, p[2] * w / 16F);
        pose.method_22907(class_7833.field_40718.rotationDegrees(r[2] * w));
        pose.method_22907(class_7833.field_40716.rotationDegrees(-r[1] * w));
        pose.method_22907(class_7833.field_40714.rotationDegrees(-r[0] * w));
    }

    /** Vrai si l'émote en cours anime le corps. */
    public static boolean bodyAnimated() {
        // Index 1 is the "body" track in PARTS.
        return active && has[1];
    }
}
