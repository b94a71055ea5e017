// Stand-in for Minecraft (intermediary): RaycastContext, a block ray from start to end.
package net.minecraft;

public class class_3959 {
	public enum class_3960 {
		/** Collision shapes. */
		field_17558,
		/** Outline shapes (the same boxes here). */
		field_17559
	}

	public enum class_242 {
		/** Fluids are passed through. */
		field_1348,
		/** Any fluid stops the ray. */
		field_1347
	}

	final class_243 start;
	final class_243 end;
	final class_242 fluids;
	final class_1297 entity;

	public class_3959(class_243 start, class_243 end, class_3960 shapes, class_242 fluids, class_1297 entity) {
		this.start = start;
		this.end = end;
		this.fluids = fluids;
		this.entity = entity;
	}
}
