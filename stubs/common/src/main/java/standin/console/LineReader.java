// Part of the stand-in game's console: reads typed lines and hands each to the game until "quit" or the end of input.
package standin.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class LineReader {
	private LineReader() {
	}

	/**
	 * Blank lines and lines starting with '#' are skipped; a line keeps its trailing spaces (for "tab"). When the input is not a terminal (a replayed example),
	 * each line is echoed after "> " so the output reads as a session.
	 */
	public static void run(InputStream in, PrintStream out, Consumer<String> game) throws IOException {
		boolean echo = System.console() == null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		if (!echo) {
			out.print("> ");
		}
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.stripLeading();
			if (!line.isBlank() && !line.startsWith("#")) {
				if (echo) {
					out.println("> " + line);
				}
				if (line.strip().equals("quit")) {
					return;
				}
				try {
					game.accept(line);
				} catch (RuntimeException e) {
					out.println("error: " + e);
				}
			}
			if (!echo) {
				out.print("> ");
			}
		}
	}
}
