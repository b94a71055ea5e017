// Stand-in for Minecraft (intermediary): EntityVelocityUpdateS2CPacket, an entity's new velocity.
package net.minecraft;

/**
 * Velocity stays exact, unclamped and unquantized, unlike Minecraft's packet.
 */
public class class_2743 {
	private final int id;
	private final class_243 velocity;

	public class_2743(int id, class_243 velocity) {
		this.id = id;
		this.velocity = velocity;
	}

	public int method_11818() {
		return id;
	}

	public double method_11815() {
		return velocity.field_1352;
	}

	public double method_11816() {
		return velocity.field_1351;
	}

	public double method_11819() {
		return velocity.field_1350;
	}
}
