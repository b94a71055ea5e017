// Stand-in for Fabric Loader's API: the config folder is <game dir>/config, the game dir is the system property
// pearleta.gameDir (default: the working directory).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return Path.of(System.getProperty("pearleta.gameDir", ".")).toAbsolutePath().normalize();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}
}
