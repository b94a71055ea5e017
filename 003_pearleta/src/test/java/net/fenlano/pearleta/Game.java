package net.fenlano.pearleta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import standin.mojang.Console;

/**
 * Starts the stand-in game with this part as ./run does (the agent comes from Surefire) and types lines at it.
 * The client loads its config once per JVM (Surefire gives each test class its own), so tests of one class
 * that start the game again must each work on their own settings.
 */
final class Game {
	static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pearl_eta.json");

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Console console;

	/** Starts with the given config file text, or with no config file when null. */
	Game(String configJson) throws IOException {
		writeConfig(configJson);
		console = new Console(new PrintStream(out, true, StandardCharsets.UTF_8));
		out.reset();
	}

	/** Types the lines and returns what the game printed meanwhile. */
	String type(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static void writeConfig(String json) throws IOException {
		Files.createDirectories(CONFIG.getParent());
		Files.deleteIfExists(CONFIG);
		if (json != null) {
			Files.writeString(CONFIG, json);
		}
	}

	static String config() throws IOException {
		return Files.readString(CONFIG);
	}
}
