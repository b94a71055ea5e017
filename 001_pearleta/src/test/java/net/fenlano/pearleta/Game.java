package net.fenlano.pearleta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import standin.intermediary.Console;

/** Starts the stand-in game with this part as ./run does (the agent comes from Surefire) and types lines at it. */
final class Game {
	static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pearl_eta.json");

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final Console console;

	/** Starts with the given config file text, or with no config file when null. */
	Game(String configJson) throws IOException {
		Files.createDirectories(CONFIG.getParent());
		Files.deleteIfExists(CONFIG);
		if (configJson != null) {
			Files.writeString(CONFIG, configJson);
		}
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

	static String config() throws IOException {
		return Files.readString(CONFIG);
	}
}
