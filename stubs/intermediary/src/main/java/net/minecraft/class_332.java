// Stand-in for Minecraft (intermediary): DrawContext; it records the texts drawn on screen, where and how.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.joml.Vector3f;

public class class_332 {
	private final class_4587 matrices = new class_4587();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<String> drawn = new ArrayList<>();

	public class_4587 method_51448() {
		return matrices;
	}

	public List<String> drawn() {
		return drawn;
	}

	public void method_44379(int x1, int y1, int x2, int y2) {
		scissors.push(new int[] {x1, y1, x2, y2});
	}

	public void method_44380() {
		scissors.pop();
	}

	/** True when the screen point is inside the active clip. */
	public boolean isVisible(double x, double y) {
		int[] s = scissors.peek();
		return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
	}

	public void method_49601(int x, int y, int width, int height, int color) {
	}

	public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
		return method_51433(font, text.getString(), x, y, color, shadow);
	}

	/** Records the text at its screen position, after the matrix; clipped text is not drawn. */
	public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
		Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
		float scale = matrices.method_23760().method_23761().getScale(new Vector3f()).x;
		if (isVisible(at.x, at.y)) {
			drawn.add(String.format(Locale.ROOT, "text \"%s\" at %d,%d%s color #%06X", class_310.plain(text), Math.round(at.x), Math.round(at.y),
					Math.abs(scale - 1.0f) > 1.0E-4 ? String.format(Locale.ROOT, " scale %.2f", scale) : "", color & 0xFFFFFF));
		}
		return x + font.method_1727(text);
	}
}
