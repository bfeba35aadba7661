/*
 * Stand-in of the Fabric Loader, written for the tests of this project.
 * It is not the real Fabric Loader: only what the mod needs, written anew.
 */
package standin.fabric;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** What the stand-in reads from one fabric.mod.json found on the system class path. */
public final class ModInfo {
    public final String id;
    /** The jar's "/" (a zip file system) or the folder that holds fabric.mod.json. */
    public final Path root;
    /** Class names under "entrypoints.client". */
    public final List<String> clientEntrypoints;
    /** Names of mixin config files under "mixins". */
    public final List<String> mixinConfigs;

    private static List<ModInfo> mods;

    private ModInfo(String id, Path root, List<String> clientEntrypoints, List<String> mixinConfigs) {
        this.id = id;
        this.root = root;
        this.clientEntrypoints = clientEntrypoints;
        this.mixinConfigs = mixinConfigs;
    }

    /** Every mod on the system class path, read once. */
    public static synchronized List<ModInfo> all() {
        if (mods == null) {
            List<ModInfo> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = ClassLoader.getSystemResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    found.add(read(urls.nextElement()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read fabric.mod.json", e);
            }
            mods = List.copyOf(found);
        }
        return mods;
    }

    private static ModInfo read(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (!json.has("id")) {
            throw new IllegalStateException("no \"id\" in " + url);
        }
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        return new ModInfo(json.get("id").getAsString(), rootOf(url),
                strings(entrypoints.get("client"), url), strings(json.get("mixins"), url));
    }

    /** A list of strings, or an empty list when the entry is absent. */
    private static List<String> strings(JsonElement element, URL url) {
        List<String> list = new ArrayList<>();
        if (element == null) {
            return list;
        }
        JsonArray array = element.getAsJsonArray();
        for (JsonElement item : array) {
            if (!item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) {
                throw new IllegalStateException("expected a string, found " + item + " in " + url);
            }
            list.add(item.getAsString());
        }
        return List.copyOf(list);
    }

    private static Path rootOf(URL url) throws IOException {
        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException("bad URL " + url, e);
        }
        if ("jar".equals(uri.getScheme())) {
            // jar:file:/some/mod.jar!/fabric.mod.json
            String spec = uri.getRawSchemeSpecificPart();
            Path jar = Path.of(URI.create(spec.substring(0, spec.lastIndexOf("!/"))));
            return FileSystems.newFileSystem(jar, (ClassLoader) null).getPath("/");
        }
        if ("file".equals(uri.getScheme())) {
            return Path.of(uri).getParent();
        }
        throw new IOException("cannot find the root of " + url);
    }
}
