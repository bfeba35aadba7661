/* Configuration: read at the mod's start, re-read when the file changes, an unreadable file
 * logged once and left empty. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The first test starts the shared Host in this JVM, while the second launches a separate game
 * process with its own properties.
 */
class ConfigTest {

    @Test
    void startLogsPathAndLayoutThenReloadsAChangedFile() throws Exception {
        Host.start("{\"layout\":\"telmelin\",\"accent\":\"#112233\"}");
        // The ready line with the path and layout is logged once. generation counts loads: 1 after
        // start and 2 after one change.
        assertEquals(1, Host.logged("[Telmelin] Companion prêt (" + Host.config + ") ; écran titre : disposition Telmelin"));
        assertEquals(1, Config.generation());

        Host.configure("{\"layout\":\"vanilla\"}");
        assertEquals(2, Config.generation());
        assertFalse(Config.layoutTelmelin());
        // A reload replaces the whole configuration rather than merging into it, so the key
        // missing from the new file ("accent") is gone.
        assertFalse(Config.get().has("accent"));
    }

    @Test
    void unreadableFileLeavesAnEmptyConfigurationAndOneWarning() throws Exception {
        Path bad = Files.createTempFile("companion", ".json");
        Files.writeString(bad, "{ not json");
        Path run = Files.createTempDirectory("run");
        // The self-test on the title screen lets the launched game finish, and its "terminé" line
        // shows the game kept running after the unreadable file.
        List<String> out = Host.launch(List.of("-Dtelmelin.companion=" + bad, "-Dtelmelin.selftest=title"),
                "--gameDir", run.toString());
        assertEquals(1, out.stream().filter(l -> l.contains("[Telmelin] configuration illisible (" + bad + ")")).count(), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.contains("Companion prêt (" + bad + ") ; écran titre : disposition d'origine")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.contains("[Telmelin selftest] terminé")), out::toString);
    }
}
