/*
 * Builds cosmetics from the "cosmetics" section of the configuration: textures loaded from image
 * files, and model parts described as boxes. Both are kept in one State that is rebuilt whenever
 * Config's generation changes. state() is the entry point. It frees the textures of the previous
 * State, then calls build, which loads every texture first and then turns each group into a Group
 * with its pivot, rotation, animation values and a single model part. appliesTo and replacesCape
 * limit use to the local player while visible, and a failed build leaves state null until the next
 * generation.
 */
package telmelin.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_630;
import net.minecraft.class_742;

/** Cosmetics on the local player, described in the "cosmetics" section of the configuration.
 *
 *  Everything is skipped on someone else's avatar.
 *
 *  Each rebuild throws the previous textures away. */
public final class Cosmetics {

    /**
     * One attached cosmetic, copied from a group entry, with part holding the model built from its
     * boxes. Values absent from the entry stay zero, except scale 1, flapDir 1 and hideWith empty.
     */
    public static final class Group {
        String id;
        boolean head;
        class_2960 texture;
        float px, py, pz, rx, ry, rz;
        float bobAmp, bobPeriod, bobPhase, spinPeriod;
        float flapAmp, flapPeriod, swayAmp, swayPeriod, swayPhase;
        boolean swayX;
        float scale = 1f;
        int flapDir = 1;
        boolean glow;
        String hideWith = "";
        class_630 part;
    }

    /**
     * The result of one build. loaded lists every texture id registered for it, so release frees
     * them all, including ones no group uses.
     */
    public static final class State {
        final List<Group> groups = new ArrayList<>();
        class_2960 cape;
        final List<class_2960> loaded = new ArrayList<>();
    }

    private static State state;
    /**
     * No generation from Config can equal -1, since it starts at 0 and only grows, so the first
     * call always builds.
     */
    private static int stateGeneration = -1;
    private static boolean warned;

    private Cosmetics() {}

    /** Is this the local player, and not invisible? (Applies no cosmetic on someone else's avatar.) */
    public static boolean appliesTo(class_742 player) {
        class_310 mc = class_310.method_1551();
        // Players are matched by the id from method_5667, so an entity for the same account counts
        // as the local player.
        return player != null && mc.field_1724 != null
                && player.method_5667().equals(mc.field_1724.method_5667()) && !player.method_5767();
    }

    /** Whether the configuration provides a cape texture for the local player. */
    public static boolean replacesCape(class_742 player) {
        if (!appliesTo(player)) return false;
        State s = state();
        // A null state means no section or a failed build; either way the cape is not replaced.
        return s != null && s.cape != null;
    }

    public static State state() {
        int gen = Config.generation();
        if (gen != stateGeneration) {
            stateGeneration = gen;
            // The old textures are released before building, so even a failed build leaves none of
            // them registered.
            release(state);
            try {
                state = build(Config.get(), gen);
                // build returns null when the section is missing, and then nothing is logged.
                if (state != null) {
                    TelmelinCompanion.LOG.info("[Telmelin] cosmétiques chargés : {} élément(s){}",
                            state.groups.size(), state.cape != null ? " et une cape" : "");
                }
            } catch (Throwable t) {
                // build keeps its State in state as it goes, so the textures it had already
                // registered are released too.
                release(state);
                state = null;
                // Only the first failure is logged.
                if (!warned) TelmelinCompanion.LOG.warn("[Telmelin] cosmétiques ignorés", t);
                warned = true;
            }
        }
        return state;
    }

    private static void release(State s) {
        if (s == null) return;
        for (class_2960 r : s.loaded) class_310.method_1551().method_1531().method_4615(r);
    }

    private static class_2960 load(State s, String key, String file, int gen) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            class_1011 img = class_1011.method_4309(in);
            /* the generation is part of the name, so each rebuild registers fresh textures. */
            class_2960 id = class_2960.method_60655("telmelin_companion", "cosmetic/" + key + "_" + gen);
            class_310.method_1551().method_1531()
                    .method_4616(id, new class_1043(img));
            s.loaded.add(id);
            return id;
        }
    }

    private static float floatAt(JsonArray array, int index) {
        // A missing or short array gives 0 for the absent indexes, so "pivot": [2] yields px 2, py
        // 0, pz 0.
        return array != null && array.size() > index ? array.get(index).getAsFloat() : 0f;
    }

    private static float phase(JsonObject anim) {
        return anim.has("phase") ? anim.get("phase").getAsFloat() : 0f;
    }

    private static State build(JsonObject cfg, int gen) throws Exception {
        if (!cfg.has("cosmetics") || !cfg.get("cosmetics").isJsonObject()) return null;
        JsonObject c = cfg.getAsJsonObject("cosmetics");
        State s = state = new State();

        Map<String, class_2960> textures = new HashMap<>();
        Map<String, int[]> sizes = new HashMap<>();
        if (c.has("textures")) {
            for (var e : c.getAsJsonObject("textures").entrySet()) {
                JsonObject t = e.getValue().getAsJsonObject();
                // All textures load before any group is read, and a file that cannot be read
                // aborts the whole build through its exception.
                textures.put(e.getKey(), load(s, e.getKey(), t.get("file").getAsString(), gen));
                // The declared w and h are kept per key and later become the texture size of the
                // model part, whatever the image's own size.
                sizes.put(e.getKey(), new int[]{t.get("w").getAsInt(), t.get("h").getAsInt()});
            }
        }
        // The texture whose key is "cape" also serves as the cape.
        s.cape = textures.get("cape");
        if (!c.has("groups")) return s;

        for (JsonElement groupElement : c.getAsJsonArray("groups")) {
            JsonObject g = groupElement.getAsJsonObject();
            String tex = g.get("texture").getAsString();
            // A group naming an unknown texture key is skipped without error.
            if (!textures.containsKey(tex)) continue;

            Group out = new Group();
            out.id = g.get("id").getAsString();
            // Any attach value other than "head" leaves head false.
            out.head = "head".equals(g.get("attach").getAsString());
            out.texture = textures.get(tex);
            JsonArray p = g.getAsJsonArray("pivot");
            out.px = floatAt(p, 0);
            out.py = floatAt(p, 1);
            out.pz = floatAt(p, 2);
            if (g.has("rotation")) {
                JsonArray r = g.getAsJsonArray("rotation");
                out.rx = floatAt(r, 0);
                out.ry = floatAt(r, 1);
                out.rz = floatAt(r, 2);
            }
            if (g.has("anim")) {
                JsonObject a = g.getAsJsonObject("anim");
                if (a.has("bob")) {
                    out.bobAmp = a.getAsJsonObject("bob").get("amp").getAsFloat();
                    out.bobPeriod = a.getAsJsonObject("bob").get("period").getAsFloat();
                    out.bobPhase = phase(a.getAsJsonObject("bob"));
                }
                if (a.has("spin")) out.spinPeriod = a.getAsJsonObject("spin").get("period").getAsFloat();
                if (a.has("sway")) {
                    JsonObject sw = a.getAsJsonObject("sway");
                    // Any axis other than "x" leaves swayX false.
                    out.swayX = "x".equals(sw.get("axis").getAsString());
                    out.swayAmp = sw.get("amp").getAsFloat();
                    out.swayPeriod = sw.get("period").getAsFloat();
                    out.swayPhase = phase(sw);
                }
                if (a.has("flap")) {
                    JsonObject fl = a.getAsJsonObject("flap");
                    out.flapAmp = fl.get("amp").getAsFloat();
                    out.flapPeriod = fl.get("period").getAsFloat();
                    out.flapDir = fl.get("dir").getAsInt();
                }
            }
            if (g.has("scale")) out.scale = g.get("scale").getAsFloat();
            out.glow = g.has("glow") && g.get("glow").getAsBoolean();
            if (g.has("hideWith")) out.hideWith = g.get("hideWith").getAsString();

            /* model part built from the group's boxes. */
            int[] size = sizes.get(tex);
            class_5609 mesh = new class_5609();
            class_5606 builder = class_5606.method_32108();
            for (JsonElement be : g.getAsJsonArray("boxes")) {
                JsonObject box = be.getAsJsonObject();
                JsonArray uv = box.getAsJsonArray("uv");
                JsonArray from = box.getAsJsonArray("from");
                JsonArray boxSize = box.getAsJsonArray("size");
                float inflate = box.has("inflate") ? box.get("inflate").getAsFloat() : 0f;
                // uv values are truncated to int. Every box goes into the same builder, so all
                // boxes of a group end up in one part.
                builder.method_32101((int) floatAt(uv, 0), (int) floatAt(uv, 1))
                        .method_32098(floatAt(from, 0), floatAt(from, 1), floatAt(from, 2),
                                floatAt(boxSize, 0), floatAt(boxSize, 1), floatAt(boxSize, 2),
                                new class_5605(inflate));
            }
            // The part is added under the fixed name "g" and read back by that name on the next
            // line, so the two names only need to match each other.
            mesh.method_32111().method_32117("g", builder, class_5603.field_27701);
            // size holds the w and h declared for this group's texture.
            out.part = class_5607.method_32110(mesh, size[0], size[1]).method_32109().method_32086("g");
            s.groups.add(out);
        }
        return s;
    }
}
