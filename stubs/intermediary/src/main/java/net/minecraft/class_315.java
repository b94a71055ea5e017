// Stand-in for Minecraft (intermediary): GameOptions: HUD hidden (F1) and the text background opacity, written to
// options.txt in the game dir.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class class_315 {
	public boolean field_1842;
	/** When set, the opacity option is for chat only and labels use the fallback. */
	public boolean backgroundForChatOnly = true;
	private final class_7172<Double> textBackgroundOpacity = new class_7172<>(0.5);
	private final Path file;

	public class_315(Path gameDir) {
		this.file = gameDir.resolve("options.txt");
		try {
			for (String line : Files.exists(file) ? Files.readAllLines(file) : java.util.List.<String>of()) {
				if (line.startsWith("textBackgroundOpacity:")) {
					textBackgroundOpacity.method_41748(Double.parseDouble(line.substring(line.indexOf(':') + 1)));
				}
			}
		} catch (IOException | NumberFormatException ignored) {
		}
	}

	public class_7172<Double> method_42550() {
		return textBackgroundOpacity;
	}

	public float method_19343(float fallback) {
		return backgroundForChatOnly ? fallback : textBackgroundOpacity.method_41753().floatValue();
	}

	public void method_1640() {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, String.format(Locale.ROOT, "textBackgroundOpacity:%s%n", textBackgroundOpacity.method_41753()));
		} catch (IOException ignored) {
		}
	}
}
