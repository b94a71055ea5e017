// Stand-in for Minecraft (intermediary): WindChargeEntity, the player's wind charge (power 1.2, knockback x1.22).
package net.minecraft;

public class class_8956 extends class_9236 {
	public class_8956(class_638 world) {
		super(class_1299.field_47244, world);
	}

	@Override
	protected float power() {
		return 1.2f;
	}

	@Override
	protected float knockbackFactor() {
		return 1.22f;
	}
}
