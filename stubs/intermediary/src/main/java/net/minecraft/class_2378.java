// Stand-in for Minecraft (intermediary): Registry, here one that names entity types by their id.
package net.minecraft;

import java.util.function.Function;

public final class class_2378<T> {
	private final Function<T, class_2960> ids;

	class_2378(Function<T, class_2960> ids) {
		this.ids = ids;
	}

	public class_2960 method_10221(T value) {
		return value == null ? null : ids.apply(value);
	}
}
