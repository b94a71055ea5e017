// Stand-in for Minecraft (Mojang names): GuiGraphicsExtractor; it records the texts drawn on screen, where and how.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final List<String> drawn = new ArrayList<>();

	public Matrix3x2fStack pose() {
		return pose;
	}

	public List<String> drawn() {
		return drawn;
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		scissors.push(new int[] {x1, y1, x2, y2});
	}

	public void disableScissor() {
		scissors.pop();
	}

	/** True when the screen point is inside the active clip. */
	public boolean isVisible(double x, double y) {
		int[] s = scissors.peek();
		return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void horizontalLine(int x1, int x2, int y, int color) {
	}

	public void verticalLine(int x, int y1, int y2, int color) {
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		text(font, Component.literal(text), x, y, color, shadow);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		text(font, text.getVisualOrderText(), x, y, color, shadow);
	}

	/** Records the text at its screen position, after the pose; clipped text is not drawn. */
	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		Vector2f at = pose.transformPosition(new Vector2f(x, y));
		float scale = (float) Math.hypot(pose.m00(), pose.m01());
		if (isVisible(at.x, at.y)) {
			drawn.add(String.format(Locale.ROOT, "text %s at %d,%d%s color #%06X", Font.describe(text), Math.round(at.x), Math.round(at.y),
					Math.abs(scale - 1.0f) > 1.0E-4 ? String.format(Locale.ROOT, " scale %.2f", scale) : "", color & 0xFFFFFF));
		}
	}
}
