// Stand-in for Minecraft (Mojang names): AABB, an axis-aligned box, with the segment test the ray casts use.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2);
		this.minY = Math.min(y1, y2);
		this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2);
		this.maxY = Math.max(y1, y2);
		this.maxZ = Math.max(z1, z2);
	}

	public AABB move(Vec3 v) {
		return new AABB(minX + v.x, minY + v.y, minZ + v.z, maxX + v.x, maxY + v.y, maxZ + v.z);
	}

	public AABB inflate(double d) {
		return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
	}

	/** Grows the box in the direction of the vector. */
	public AABB expandTowards(Vec3 v) {
		return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
				maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
	}

	public boolean intersects(AABB o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}

	/** The point where the segment from-to enters the box, or empty when it misses. */
	public Optional<Vec3> clip(Vec3 from, Vec3 to) {
		double[] enter = {0.0};
		double[] exit = {1.0};
		if (!slab(from.x, to.x, minX, maxX, enter, exit) || !slab(from.y, to.y, minY, maxY, enter, exit)
				|| !slab(from.z, to.z, minZ, maxZ, enter, exit)) {
			return Optional.empty();
		}
		return Optional.of(from.add(to.subtract(from).scale(enter[0])));
	}

	private static boolean slab(double from, double to, double min, double max, double[] enter, double[] exit) {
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
