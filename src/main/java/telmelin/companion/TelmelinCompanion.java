/*
 * Client entry point that reads the configuration once at startup, logs a summary of it with the
 * title-screen layout Config.layoutTelmelin() selects, and logs the self-test mode when one is set.
 */
package telmelin.companion;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entrée client du Companion Telmelin.
 */
public final class TelmelinCompanion implements ClientModInitializer {

	public static final Logger LOG = LoggerFactory.getLogger("Telmelin Companion");

	@Override
	public void onInitializeClient() {
		// Force la lecture de la configuration dès le démarrage.
		Config.get();
		LOG.info("[Telmelin] Companion prêt ({}) ; écran titre : {}",
				Config.describe(), Config.layoutTelmelin() ? "disposition Telmelin" : "disposition d'origine");
		if (SelfTest.enabled())
			LOG.info("[Telmelin selftest] mode {}", SelfTest.mode());
	}
}
