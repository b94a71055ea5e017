// Stand-in for Minecraft (intermediary): BreezeWindChargeEntity, the breeze's wind charge (power 3.0).
package net.minecraft;

public class class_9238 extends class_9236 {
	public class_9238(class_638 world) {
		super(class_1299.field_47243, world);
	}

	@Override
	protected float power() {
		return 3.0f;
	}
}
