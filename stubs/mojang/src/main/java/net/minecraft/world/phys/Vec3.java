// Stand-in for Minecraft (Mojang names): Vec3, an immutable 3-D vector.
package net.minecraft.world.phys;

import java.util.Locale;

/**
 * Unlike Minecraft's Vec3, this one has no equals or hashCode, so equal vectors differ by
 * identity, and toString rounds to three decimals.
 */
public class Vec3 {
	public static final Vec3 ZERO = new Vec3(0, 0, 0);

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3 add(double dx, double dy, double dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	public Vec3 add(Vec3 o) {
		return add(o.x, o.y, o.z);
	}

	public Vec3 subtract(Vec3 o) {
		return new Vec3(x - o.x, y - o.y, z - o.z);
	}

	public Vec3 scale(double f) {
		return new Vec3(x * f, y * f, z * f);
	}

	public double lengthSqr() {
		return x * x + y * y + z * z;
	}

	public double distanceToSqr(Vec3 o) {
		return subtract(o).lengthSqr();
	}

	public double distanceTo(Vec3 o) {
		return Math.sqrt(distanceToSqr(o));
	}

	public double dot(Vec3 o) {
		return x * o.x + y * o.y + z * o.z;
	}

	public Vec3 normalize() {
		double length = Math.sqrt(lengthSqr());
		return length < 1.0E-4 ? ZERO : scale(1.0 / length);
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z);
	}
}
