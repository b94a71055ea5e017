// Stand-in for Minecraft (intermediary): EntityAttachments; the name tag point sits on top of the entity.
package net.minecraft;

public class class_9066 {
	private final float height;

	class_9066(float height) {
		this.height = height;
	}

	/** Offset from the entity's feet, or null when the entity has no such point. */
	public class_243 method_55675(class_9064 type, int index, float yaw) {
		return index == 0 && type == class_9064.field_47745 ? new class_243(0, height, 0) : null;
	}
}
