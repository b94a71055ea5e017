// Test harness for the parts built on the intermediary stand-in (001, 002); not itself a stand-in.
package standin.intermediary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * For the tests of the parts on this stand-in: starts the game with the part as ./run does (the agent comes from
 * Surefire) and types lines at it.
 */
public final class Game {
	public static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pearl_eta.json");

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	public final Console console;

	/** Starts with the given config file text, or with no config file when null. */
	public Game(String configJson) throws IOException {
		Files.createDirectories(CONFIG.getParent());
		Files.deleteIfExists(CONFIG);
		if (configJson != null) {
			Files.writeString(CONFIG, configJson);
		}
		console = new Console(new PrintStream(out, true, StandardCharsets.UTF_8));
		out.reset();
	}

	/** Types the lines and returns what the game printed meanwhile. */
	public String type(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	public static String config() throws IOException {
		return Files.readString(CONFIG);
	}
}
