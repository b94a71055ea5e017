// Stand-in for Minecraft (Mojang names): Options: HUD hidden (F1) and the text background opacity, written to
// options.txt in the game dir.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public class Options {
	public boolean hideGui;
	private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);
	private final Path file;

	public Options(Path gameDir) {
		this.file = gameDir.resolve("options.txt");
		try {
			for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
				if (line.startsWith("textBackgroundOpacity:")) {
					textBackgroundOpacity.set(Double.parseDouble(line.substring(line.indexOf(':') + 1)));
				}
			}
		} catch (IOException | NumberFormatException ignored) {
		}
	}

	public OptionInstance<Double> textBackgroundOpacity() {
		return textBackgroundOpacity;
	}

	/** The opacity for text backgrounds in the world: the option is for chat only, so labels use the fallback. */
	public float getBackgroundOpacity(float fallback) {
		return fallback;
	}

	public void save() {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, String.format(Locale.ROOT, "textBackgroundOpacity:%s%n", textBackgroundOpacity.get()));
		} catch (IOException ignored) {
		}
	}
}
