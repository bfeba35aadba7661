/* The self-test: the emotes mode run end to end in a game of its own, its log lines and its
 * screenshots. */
package telmelin.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Runs the self-test in a separate process through Host.launch and checks only what that process
 * left behind: its merged stdout and stderr, and the screenshot files in its game folder.
 */
class SelfTestTest {

    @Test
    void emotesModeOpensPlaysInterruptsCapturesAndQuits() throws Exception {
        Path run = Files.createTempDirectory("selftest");
        Path config = run.resolve("companion.json");
        // Two emotes, wave (one-shot) and spin (looping), so the run can play one and interrupt
        // the other.
        Files.writeString(config, """
                {"emotes": {"list": [
                  {"id": "wave", "duration": 1, "tracks": {"rightArm": [{"t": 0, "rot": [0, 0, 90]}]}},
                  {"id": "spin", "duration": 1, "loop": true, "thumb": 0.5, "tracks": {"root": [{"t": 0, "rot": [0, 90, 0]}]}}
                ]}}""");
        // Both the configuration path and the self-test mode travel as system properties, and
        // --gameDir makes the screenshots land under run.
        List<String> out = Host.launch(List.of("-Dtelmelin.companion=" + config, "-Dtelmelin.selftest=emotes"),
                "--gameDir", run.toString());
        // Each line only has to occur somewhere in the output, in any order.
        for (String line : List.of("roue ouverte par la touche", "émote lancée en relâchant la touche : wave",
                "test d'interruption avec spin", "interruption par déplacement : OK", "caméra après l'émote : field_26664",
                "[Telmelin selftest] terminé")) {
            assertTrue(out.stream().anyMatch(l -> l.contains(line)), line + " in " + out);
        }
        // A single line holding this marker fails the test, even when every expected line was
        // found.
        assertTrue(out.stream().noneMatch(l -> l.contains("ÉCHEC")), out::toString);
        for (String shot : List.of("wheel", "emote-wave", "emote-spin")) {
            // ImageIO.read throws if the file is missing, so a missing screenshot also fails the
            // test.
            BufferedImage image = ImageIO.read(run.resolve("screenshots/telmelin-selftest-" + shot + ".png").toFile());
            assertEquals(854, image.getWidth(), shot);
        }
    }
}
