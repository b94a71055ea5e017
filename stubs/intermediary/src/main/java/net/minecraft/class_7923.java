// Stand-in for Minecraft (intermediary): Registries, only the entity type registry.
package net.minecraft;

public final class class_7923 {
	public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(type -> new class_2960("minecraft", type.path));

	private class_7923() {
	}
}
