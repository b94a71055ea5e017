// Stand-in for Minecraft (Mojang names): Font; a character is 6 px wide and a line 9 px high.
package net.minecraft.client.gui;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public enum DisplayMode {
		NORMAL,
		SEE_THROUGH
	}

	public final int lineHeight = 9;

	public int width(String text) {
		return text.codePointCount(0, text.length()) * 6;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		int[] count = {0};
		text.accept((index, style, codePoint) -> {
			count[0]++;
			return true;
		});
		return count[0] * 6;
	}

	/**
	 * The text in quotes, as the console prints it; when parts carry their own colour, "parts" follows with each part
	 * and its colour ("-" is the colour the text is drawn with).
	 */
	public static String describe(FormattedCharSequence text) {
		StringBuilder all = new StringBuilder();
		StringBuilder run = new StringBuilder();
		StringBuilder parts = new StringBuilder();
		TextColor[] runColor = {null};
		boolean[] styled = {false};
		Runnable flush = () -> {
			if (run.length() > 0) {
				parts.append(parts.length() > 0 ? ", " : "").append('"').append(run).append("\" ")
						.append(runColor[0] == null ? "-" : String.format(Locale.ROOT, "#%06X", runColor[0].getValue()));
				run.setLength(0);
			}
		};
		text.accept((index, style, codePoint) -> {
			if (!Objects.equals(style.getColor(), runColor[0])) {
				flush.run();
				runColor[0] = style.getColor();
			}
			styled[0] |= style.getColor() != null;
			run.appendCodePoint(codePoint);
			all.appendCodePoint(codePoint);
			return true;
		});
		flush.run();
		return "\"" + all + "\"" + (styled[0] ? " parts " + parts : "");
	}
}
