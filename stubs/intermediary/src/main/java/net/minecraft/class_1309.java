// Stand-in for Minecraft (intermediary): LivingEntity; living things can be hit.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
	protected class_1309(class_1299<?> type, class_638 world, UUID uuid) {
		super(type, world, uuid);
	}

	@Override
	public boolean method_5863() {
		return method_5805();
	}
}
