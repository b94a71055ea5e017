// Stand-in for Minecraft (intermediary): PlayerEntity, a named player.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1309 {
	private final String name;

	protected class_1657(class_638 world, String name) {
		super(class_1299.field_6097, world, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.name = name;
	}

	@Override
	public class_2561 method_5477() {
		return class_2561.method_43470(name);
	}

	@Override
	protected double eyeHeight() {
		return 1.62;
	}

	/** Chat or action-bar message to this player; only the local player shows it. */
	public void method_7353(class_2561 message, boolean overlay) {
	}
}
