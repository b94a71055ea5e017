package net.fenlano.pearleta;

/** Pure geometry helpers, kept free of Minecraft entity state. */
public final class PearlMath {
	private static final Vec2 ZERO = new Vec2(0.0, 0.0);

	/** Snaps the horizontal motion (dx, dz) to the closest direction along or across the given axis. */
	public static Vec2 unitDirection(double dx, double dz, double axisX, double axisZ) {
		double horizontalSquared = dx * dx + dz * dz;
		double axisLength = Math.hypot(axisX, axisZ);
		// Motion under 0.003 blocks, or a zero-length axis, gives ZERO, which moving() reports as
		// still.
		if (
			!Double.isFinite(horizontalSquared)
				|| horizontalSquared <= 9e-06
				|| !Double.isFinite(axisLength)
				|| axisLength < 1e-6
		) {
			return ZERO;
		}

		double unitX = axisX / axisLength;
		double unitZ = axisZ / axisLength;
		double forwardDot = dx * unitX + dz * unitZ;
		double perpendicularCross = dx * unitZ - dz * unitX;
		// Ties go to the perpendicular. With axis (1, 0) and motion (0.2, 0.5), dot is 0.2 and
		// cross is -0.5, giving (0, 1).
		if (Math.abs(forwardDot) > Math.abs(perpendicularCross)) {
			double direction = forwardDot > 0.0 ? 1.0 : -1.0;
			return new Vec2(unitX * direction, unitZ * direction);
		}

		double direction = perpendicularCross > 0.0 ? 1.0 : -1.0;
		return new Vec2(unitZ * direction, -unitX * direction);
	}

	public record Vec2(double x, double z) {
		public boolean moving() {
			return x != 0.0 || z != 0.0;
		}
	}
}
