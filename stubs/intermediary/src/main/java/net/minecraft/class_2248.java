// Stand-in for Minecraft (intermediary): Block, a block type with its collision boxes and the fluid it holds.
package net.minecraft;

import java.util.List;

public class class_2248 {
	private final String name;
	private final List<class_238> shape;
	private final class_3611 fluid;
	private final class_2680 defaultState;

	public class_2248(String name, List<class_238> shape, class_3611 fluid) {
		this.name = name;
		this.shape = shape;
		this.fluid = fluid;
		this.defaultState = new class_2680(this, java.util.Map.of());
	}

	public class_2680 method_9564() {
		return defaultState;
	}

	public String name() {
		return name;
	}

	/** Collision boxes inside the unit cube. */
	public List<class_238> shape() {
		return shape;
	}

	public class_3611 fluid() {
		return fluid;
	}

	@Override
	public String toString() {
		return name;
	}
}
