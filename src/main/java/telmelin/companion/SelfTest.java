/*
 * Drives a scripted test run as a state machine on stage, taking one step per call to tick, with
 * wait counting down the calls to skip between steps. From the title screen it takes a capture,
 * builds a flat test world, then branches by MODE into the pause, emote, badge or reload path, or
 * into the front, back and inventory captures. Every path ends at stage 90, which logs and calls
 * mc.method_1592(). Captures go through class_318.method_22690 under file names prefixed
 * telmelin-selftest-. Any exception logs the failing stage and jumps to 90, so a failed run still
 * ends the same way.
 */
package telmelin.companion;

import java.util.List;

import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.minecraft.class_490;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5498;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

import org.lwjgl.glfw.GLFW;

/**
 * Autotest de développement : avec la propriété <code>telmelin.selftest</code>,
 * le mod crée un monde plat de test, enregistre des captures d'écran selon le
 * mode (menu titre, vues du joueur, inventaire, pause, émotes, badges) puis
 * quitte le jeu.
 */
public final class SelfTest {

	/**
	 * Read once when the class loads; an empty value disables the whole test.
	 */
	private static final String MODE = System.getProperty("telmelin.selftest", "");
	/**
	 * 0 to 7 form the full run, 20 and 21 the reload path, 30 and 31 pause, 50 to 58 emotes, 60 to
	 * 62 badges, 90 quits and 91 idles through the default branch.
	 */
	private static int stage = 0;
	/**
	 * Tick calls to skip before the next step; the emote steps turn seconds into this count with a
	 * factor of 20.
	 */
	private static int wait;

	private SelfTest() {}

	public static boolean enabled() {
		return !MODE.isEmpty();
	}

	/**
	 * Le mode demandé : "title", "pause", "emotes", "badge", "reload" ; toute
	 * autre valeur non vide fait le tour complet.
	 */
	public static String mode() {
		return MODE;
	}

	private static void log(String s) {
		TelmelinCompanion.LOG.info("[Telmelin selftest] {}", s);
	}

	private static void shot(class_310 mc, String name) {
		class_318.method_22690(mc.field_1697, "telmelin-selftest-" + name + ".png",
				mc.method_1522(), c -> log("capture " + name + " : " + c.getString()));
	}

	/**
	 * Snapshot of Config.generation() taken in stage 5, compared in stage 20 to spot a new
	 * configuration.
	 */
	private static int generation;
	/**
	 * Polls left in stage 20 before the reload path gives up.
	 */
	private static int patience;
	/**
	 * Position in Emotes.list() of the emote being captured in stages 54 and 55.
	 */
	private static int emoteIndex;

	public static void tick(class_310 mc) {
		if (wait > 0) { wait--; return; }
		try {
			switch (stage) {
				case 0 -> { // attend le menu titre, sans écran de chargement par-dessus
					if (mc.field_1755 instanceof class_442 && mc.method_18506() == null) {
						// Once the title screen is up, waits 70 more ticks before capturing it.
						wait = 70;
						stage = 1;
					}
				}
				case 1 -> {
					shot(mc, "title");
					// Title mode stops here and goes straight to quitting.
					stage = "title".equals(MODE) ? 90 : 2;
					wait = 20;
				}
				case 2 -> { // crée un monde plat de test
					class_1928 rules = new class_1928();
					rules.method_20746(class_1928.field_19396).method_20758(false, null);
					rules.method_20746(class_1928.field_19406).method_20758(false, null);
					class_1940 ls = new class_1940("Telmelin selftest",
							class_1934.field_9215, false, class_1267.field_5801, false,
							rules, class_7712.field_40260);
					log("création d'un monde plat de test");
					// The current time in the folder name gives each run a fresh world.
					mc.method_41735().method_41895(
							"telmelin-selftest-" + System.currentTimeMillis(), ls,
							new class_5285(20261205L, false, false),
							ra -> ra.method_30530(class_7924.field_41250)
									.method_40290(class_5317.field_25054).comp_349().method_45546(),
							mc.field_1755);
					stage = 3;
				}
				case 3 -> { // attend le monde chargé et stable
					if (mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 == null) {
						log("monde chargé");
						wait = 100;
						// After 100 ticks, pause, emotes and badge modes branch to 30, 50 and 60;
						// every other mode, reload included, continues at 4.
						stage = "pause".equals(MODE) ? 30
								: "emotes".equals(MODE) ? 50
								: "badge".equals(MODE) ? 60 : 4;
					}
				}
				case 4 -> { // vue de face, cadrée comme un regard droit
					mc.field_1690.field_1842 = true;
					mc.field_1724.method_36457(0.0F);
					mc.field_1690.method_31043(class_5498.field_26666);
					wait = 40;
					stage = 5;
				}
				case 5 -> { // capture du corps de face
					shot(mc, "front");
					// Mode reload : attend une NOUVELLE configuration poussée en
					// direct par le launcher, puis la capture.
					if ("reload".equals(MODE)) {
						// The snapshot is taken after the front capture, so only a configuration
						// change from here on counts.
						generation = Config.generation();
						patience = 1200;
						log("attente d'une nouvelle configuration du launcher");
						stage = 20;
						wait = 10;
					} else {
						mc.field_1690.method_31043(class_5498.field_26665);
						wait = 40;
						stage = 6;
					}
				}
				case 20 -> { // détecte la modification de la configuration
					if (Config.generation() != generation) {
						log("configuration modifiée reçue");
						wait = 40;
						stage = 21;
					} else if (--patience <= 0) {
						log("aucune nouvelle configuration reçue");
						stage = 90;
					}
				}
				case 21 -> {
					shot(mc, "reloaded");
					wait = 20;
					stage = 90;
				}
				case 6 -> { // capture de la vue de dos
					shot(mc, "back");
					mc.field_1690.field_1842 = false;
					mc.field_1690.method_31043(class_5498.field_26664);
					mc.method_1507(new class_490(mc.field_1724));
					wait = 30;
					stage = 7;
				}
				case 7 -> { // capture l'écran d'inventaire
					shot(mc, "inventory");
					wait = 20;
					stage = 90;
				}
				case 30 -> { // ouvre le menu de pause du jeu
					mc.method_1507(new class_433(true));
					wait = 60;
					stage = 31;
				}
				case 31 -> { // capture du menu pause
					shot(mc, "pause");
					wait = 20;
					stage = 90;
				}
				case 50 -> { // regard droit, interface visible, première personne, puis ouvre la roue par la touche
					mc.field_1724.method_36457(0.0F);
					mc.field_1690.field_1842 = false;
					mc.field_1690.method_31043(class_5498.field_26664);
					List<Emotes.Emote> list = Emotes.list();
					log("émotes reçues : " + list.size() + ", touche " + Emotes.key());
					if (list.isEmpty()) { stage = 90; break; }
					// Appuie sur la touche par le même chemin qu'une vraie touche.
					mc.field_1774.method_1466(mc.method_22683().method_4490(), Emotes.key(), 0, GLFW.GLFW_PRESS, 0);
					wait = 10;
					stage = 51;
				}
				case 51 -> { // vérifie l'ouverture de la roue, puis survole la première émote
					log(mc.field_1755 instanceof EmoteWheelScreen
							? "roue ouverte par la touche" : "ÉCHEC : roue non ouverte (" + mc.field_1755 + ")");
					// Stage 52 sets forcedHover back to -1 after the release.
					EmoteWheelScreen.forcedHover = 0;
					wait = 10;
					stage = 52;
				}
				case 52 -> { // capture la roue, puis relâche la touche
					shot(mc, "wheel");
					// The release is sent while the first emote is hovered; stage 53 then reads
					// Emotes.playing() to see whether it started.
					mc.field_1774.method_1466(mc.method_22683().method_4490(), Emotes.key(), 0, GLFW.GLFW_RELEASE, 0);
					EmoteWheelScreen.forcedHover = -1;
					emoteIndex = 0;
					wait = 1;
					stage = 53;
				}
				case 53 -> { // lancer en relâchant : s'informer, puis regarder la suite
					Emotes.Emote e = Emotes.playing();
					log((e != null ? "émote lancée en relâchant la touche : " + e.id
							: "ÉCHEC : aucune émote lancée") + " ; écran " + mc.field_1755
							+ " ; caméra " + mc.field_1690.method_31044());
					mc.field_1690.field_1842 = true; // vues de capture propres, sans viseur
					// Waits about the first emote's thumb time, e.g. thumb 1.5 gives 30 - 2 = 28
					// ticks, never below 1.
					wait = Math.max(1, Math.round(Emotes.list().get(0).thumb * 20) - 2);
					stage = 54;
				}
				case 54 -> { // capture l'émote lancée, puis passe à la suivante
					Emotes.Emote e = Emotes.list().get(emoteIndex);
					shot(mc, "emote-" + e.id);
					log("capture " + e.id + " (compteurs modèle " + Emotes.modelHits
							+ ", racine " + Emotes.rootHits + ")");
					emoteIndex++;
					// Stages 55 and 54 alternate until every emote in the list has a capture, then
					// 56 runs.
					if (emoteIndex < Emotes.list().size()) {
						wait = 30;
						stage = 55;
					} else {
						stage = 56;
						wait = 50;
					}
				}
				case 55 -> { // lance l'émote suivante, attend un peu pour la pose
					Emotes.Emote e = Emotes.list().get(emoteIndex);
					Emotes.play(e);
					// thumb in seconds becomes ticks, e.g. thumb 1 gives 20.
					wait = Math.max(1, Math.round(e.thumb * 20));
					stage = 54;
				}
				case 56 -> { // test de la coupure en douceur par un déplacement
					List<Emotes.Emote> list = Emotes.list();
					// A looping emote ends only through interruption or stop, so it makes the
					// stage 58 check depend on the simulated movement; without one the first emote
					// is used.
					Emotes.Emote loop = list.stream().filter(x -> x.loop).findFirst().orElse(list.get(0));
					Emotes.stop(mc); // simule l'achèvement d'une série : caméra rendue
					log("caméra rendue après la série : " + mc.field_1690.method_31044());
					Emotes.play(loop); // relance pour tester l'interruption
					log("test d'interruption avec " + loop.id + " ; caméra " + mc.field_1690.method_31044());
					wait = 30;
					stage = 57;
				}
				case 57 -> { // simule un déplacement : l'émote doit s'arrêter d'elle-même
					// field_1894 stays pressed for 12 ticks; stage 58 passes only if the emote has
					// faded out and stopped within that time.
					mc.field_1690.field_1894.method_23481(true);
					wait = 12;
					stage = 58;
				}
				case 58 -> {
					mc.field_1690.field_1894.method_23481(false);
					log(Emotes.playing() == null
							? "interruption par déplacement : OK"
							: "ÉCHEC : l'émote continue malgré le déplacement");
					log("caméra après l'émote : " + mc.field_1690.method_31044());
					mc.field_1690.field_1842 = false;
					wait = 20;
					stage = 90;
				}
				case 60 -> { // ajoute les joueurs de test autour du joueur local
					mc.field_1724.method_36457(0.0F);
					BadgeTest.addPlayers(mc);
					wait = 100;
					stage = 61;
				}
				case 61 -> {
					// Logs BadgeClient.has for BadgeTest.KNOWN, BadgeTest.UNKNOWN and the local
					// player's method_5667(), with the expected result beside each.
					log("badge : Mirelle " + BadgeClient.has(BadgeTest.KNOWN) + " (attendu true), Tobin_42 "
							+ BadgeClient.has(BadgeTest.UNKNOWN) + " (attendu false), joueur local "
							+ BadgeClient.has(mc.field_1724.method_5667()) + " (attendu true)");
					shot(mc, "badge-names");
					mc.field_1690.field_1907.method_23481(true); // ouvre la liste de joueurs
					wait = 10;
					stage = 62;
				}
				case 62 -> {
					shot(mc, "badge-tab");
					mc.field_1690.field_1907.method_23481(false);
					wait = 20;
					stage = 90;
				}
				case 90 -> {
					log("terminé");
					// Stage 91 is set before method_1592 so any later tick falls into the default
					// branch and does nothing.
					stage = 91;
					mc.method_1592();
				}
				default -> {}
			}
		} catch (Throwable t) {
			// The failing stage is logged before being replaced with 90.
			TelmelinCompanion.LOG.error("[Telmelin selftest] échec à l'étape " + stage, t);
			stage = 90; // arrêt propre même en cas d'échec
		}
	}
}
