package net.fenlano.pearleta;

import java.util.ArrayList;
import java.util.List;

/** Pushes colliding label rectangles apart so they do not overlap. */
public final class RectStacker {
	/**
	 * Every call adds one rectangle that stays for this instance's lifetime.
	 */
	private final List<Rect> rects = new ArrayList<>();

	/** Returns the additional outward offset for the next label, in text pixels. */
	public float reserveSlot(
		double labelX,
		double labelY,
		double depth,
		float textWidth,
		float lineHeight,
		float scale
	) {
		// Invalid input reserves nothing and returns no offset.
		if (
			!Double.isFinite(labelX)
				|| !Double.isFinite(labelY)
				|| !Double.isFinite(depth)
				|| depth <= 0.05
				|| !Float.isFinite(textWidth)
				|| !Float.isFinite(lineHeight)
				|| !Float.isFinite(scale)
				|| textWidth < 0.0F
				|| lineHeight <= 0.0F
				|| scale <= 0.0F
		) {
			return 0.0F;
		}

		// Everything is divided by depth, so height is one text pixel as seen from the camera.
		double height = scale / depth;
		double x = labelX / depth;
		double y = labelY / depth;
		double width = (textWidth / 2.0 + 1.0) * height;

		// The box spans lineHeight + 1 heights below labelY and one height above it.
		double bottom = y - (lineHeight + 1.0) * height;
		double top = y + height;
		double left = x - width;
		double right = x + width;
		double offset = 0.0;

		// At most rects.size() + 1 passes. When the limit is hit, the box may still overlap.
		for (int iteration = 0; iteration <= rects.size(); iteration++) {
			boolean overlapped = false;
			for (Rect existing : rects) {
				boolean intersects = left < existing.right
					&& right > existing.left
					&& (bottom + offset) < existing.top
					&& (top + offset) > existing.bottom;
				if (intersects) {
					// Moves the box so its bottom sits one height above the colliding top.
					offset = existing.top + height - bottom;
					overlapped = true;
				}
			}
			if (!overlapped) {
				break;
			}
		}

		rects.add(new Rect(left, right, bottom + offset, top + offset));
		// Returned as a negative count of heights.
		return (float) (-offset / height);
	}

	private record Rect(double left, double right, double bottom, double top) {
	}
}
