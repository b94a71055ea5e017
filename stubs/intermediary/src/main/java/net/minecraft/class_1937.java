// Stand-in for Minecraft (intermediary): World: blocks (stone below y 64, air above, unless set), the game time and a
// voxel raycast against block shapes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Block lookups, game time and a raycast over a map of set blocks; unset positions read as stone
 * below y 64 and air above, with no chunks or height bounds.
 */
public abstract class class_1937 {
	public static final int FLOOR_TOP = 64;
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	protected long time;

	public long method_8510() {
		return time;
	}

	public class_2680 method_8320(class_2338 pos) {
		class_2680 set = blocks.get(pos);
		if (set != null) {
			return set;
		}
		return (pos.method_10264() < FLOOR_TOP ? class_2246.field_10340 : class_2246.field_10124).method_9564();
	}

	public void method_8652(class_2338 pos, class_2680 state) {
		blocks.put(pos, state);
	}

	public class_3610 method_8316(class_2338 pos) {
		return new class_3610(method_8320(pos).method_26204().fluid());
	}

	/** The world's top: one above the highest y a block can be built at. */
	public int method_31600() {
		// Fixed here; Minecraft derives it from the dimension's bottom and height.
		return 320;
	}

	/** Walks the blocks on the segment in order and returns the first block shape it enters. */
	public class_3965 method_17742(class_3959 context) {
		class_243 from = context.start;
		class_243 to = context.end;
		double dx = to.field_1352 - from.field_1352;
		double dy = to.field_1351 - from.field_1351;
		double dz = to.field_1350 - from.field_1350;
		int x = (int) Math.floor(from.field_1352);
		int y = (int) Math.floor(from.field_1351);
		int z = (int) Math.floor(from.field_1350);
		int stepX = (int) Math.signum(dx);
		int stepY = (int) Math.signum(dy);
		int stepZ = (int) Math.signum(dz);
		double tMaxX = boundary(from.field_1352, dx, x);
		double tMaxY = boundary(from.field_1351, dy, y);
		double tMaxZ = boundary(from.field_1350, dz, z);
		double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
		double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
		double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
		for (int guard = 0; guard < 4096; guard++) {
			class_3965 hit = hitInBlock(context, new class_2338(x, y, z));
			if (hit != null) {
				return hit;
			}
			if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) {
				break;
			}
			if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
				x += stepX;
				tMaxX += tDeltaX;
			} else if (tMaxY <= tMaxZ) {
				y += stepY;
				tMaxY += tDeltaY;
			} else {
				z += stepZ;
				tMaxZ += tDeltaZ;
			}
		}
		// The miss always faces up here, where Minecraft takes the face from the ray.
		return new class_3965(to, class_2350.field_11036, class_2338.method_49638(to), true);
	}

	private static double boundary(double from, double d, int cell) {
		if (d > 0) {
			return (cell + 1 - from) / d;
		}
		if (d < 0) {
			return (from - cell) / -d;
		}
		return Double.MAX_VALUE;
	}

	private class_3965 hitInBlock(class_3959 context, class_2338 pos) {
		class_2248 block = method_8320(pos).method_26204();
		java.util.List<class_238> shape = block.shape();
		if (shape.isEmpty() && context.fluids == class_3959.class_242.field_1347 && block.fluid() != null) {
			shape = java.util.List.of(new class_238(0, 0, 0, 1, 1, 1));
		}
		class_3965 best = null;
		double bestDistance = Double.MAX_VALUE;
		for (class_238 box : shape) {
			class_238 placed = box.method_997(new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260()));
			var hit = placed.method_992(context.start, context.end);
			if (hit.isPresent() && context.start.method_1025(hit.get()) < bestDistance) {
				bestDistance = context.start.method_1025(hit.get());
				best = new class_3965(hit.get(), placed.enteredFace(context.start, hit.get()), pos, false);
			}
		}
		return best;
	}
}
