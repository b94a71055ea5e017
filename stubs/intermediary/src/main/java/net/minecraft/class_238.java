// Stand-in for Minecraft (intermediary): Box, an axis-aligned bounding box.
package net.minecraft;

import java.util.Optional;

/**
 * Axis-aligned box, plus an entry-face helper for block raycasts that Minecraft's Box lacks.
 */
public class class_238 {
	public final double field_1323;
	public final double field_1322;
	public final double field_1321;
	public final double field_1320;
	public final double field_1325;
	public final double field_1324;

	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_1323 = Math.min(x1, x2);
		this.field_1322 = Math.min(y1, y2);
		this.field_1321 = Math.min(z1, z2);
		this.field_1320 = Math.max(x1, x2);
		this.field_1325 = Math.max(y1, y2);
		this.field_1324 = Math.max(z1, z2);
	}

	public class_238 method_997(class_243 offset) {
		return new class_238(field_1323 + offset.field_1352, field_1322 + offset.field_1351, field_1321 + offset.field_1350,
				field_1320 + offset.field_1352, field_1325 + offset.field_1351, field_1324 + offset.field_1350);
	}

	public class_238 method_1014(double amount) {
		return new class_238(field_1323 - amount, field_1322 - amount, field_1321 - amount,
				field_1320 + amount, field_1325 + amount, field_1324 + amount);
	}

	/** Grows the box in the direction of the vector. */
	public class_238 method_18804(class_243 v) {
		return new class_238(
				field_1323 + Math.min(0, v.field_1352), field_1322 + Math.min(0, v.field_1351), field_1321 + Math.min(0, v.field_1350),
				field_1320 + Math.max(0, v.field_1352), field_1325 + Math.max(0, v.field_1351), field_1324 + Math.max(0, v.field_1350));
	}

	public boolean method_994(class_238 o) {
		return field_1323 < o.field_1320 && field_1320 > o.field_1323
				&& field_1322 < o.field_1325 && field_1325 > o.field_1322
				&& field_1321 < o.field_1324 && field_1324 > o.field_1321;
	}

	/** The point where the segment from-to enters the box, or empty when it misses. */
	public Optional<class_243> method_992(class_243 from, class_243 to) {
		// Entry time starts at 0, so a segment that starts inside the box hits at its start;
		// Minecraft's Box.raycast returns empty there, because it only counts entering through an
		// outer face.
		double[] enter = {0.0};
		double[] exit = {1.0};
		if (!clip(from.field_1352, to.field_1352, field_1323, field_1320, enter, exit)
				|| !clip(from.field_1351, to.field_1351, field_1322, field_1325, enter, exit)
				|| !clip(from.field_1350, to.field_1350, field_1321, field_1324, enter, exit)) {
			return Optional.empty();
		}
		return Optional.of(from.method_1019(to.method_1020(from).method_1021(enter[0])));
	}

	/** The axis along which the segment enters the box, for the face that was hit. */
	class_2350 enteredFace(class_243 from, class_243 hit) {
		double eps = 1.0E-7;
		if (Math.abs(hit.field_1351 - field_1325) < eps && from.field_1351 >= field_1325) return class_2350.field_11036;
		if (Math.abs(hit.field_1351 - field_1322) < eps && from.field_1351 <= field_1322) return class_2350.field_11033;
		if (Math.abs(hit.field_1352 - field_1323) < eps && from.field_1352 <= field_1323) return class_2350.field_11039;
		if (Math.abs(hit.field_1352 - field_1320) < eps && from.field_1352 >= field_1320) return class_2350.field_11034;
		if (Math.abs(hit.field_1350 - field_1321) < eps && from.field_1350 <= field_1321) return class_2350.field_11043;
		if (Math.abs(hit.field_1350 - field_1324) < eps && from.field_1350 >= field_1324) return class_2350.field_11035;
		return class_2350.field_11036;
	}

	private static boolean clip(double from, double to, double min, double max, double[] enter, double[] exit) {
		double d = to - from;
		if (Math.abs(d) < 1.0E-12) {
			return from >= min && from <= max;
		}
		double t1 = (min - from) / d;
		double t2 = (max - from) / d;
		enter[0] = Math.max(enter[0], Math.min(t1, t2));
		exit[0] = Math.min(exit[0], Math.max(t1, t2));
		return enter[0] <= exit[0];
	}
}
