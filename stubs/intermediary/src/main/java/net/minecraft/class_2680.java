// Stand-in for Minecraft (intermediary): BlockState, a block with its property values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Property changes build new unshared states and may add absent properties; Minecraft reuses
 * states and throws there.
 */
public class class_2680 {
	private final class_2248 block;
	private final Map<class_2769<?>, Comparable<?>> values;

	class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	public class_2248 method_26204() {
		return block;
	}

	public boolean method_27852(class_2248 other) {
		return block == other;
	}

	@SuppressWarnings("unchecked")
	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		T value = (T) values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("No property " + property.name() + " on " + block);
		}
		return value;
	}

	public <T extends Comparable<T>> class_2680 method_11657(class_2769<T> property, T value) {
		Map<class_2769<?>, Comparable<?>> copy = new HashMap<>(values);
		copy.put(property, value);
		return new class_2680(block, copy);
	}

	@Override
	public String toString() {
		return values.isEmpty() ? block.name() : block.name() + values.values();
	}
}
