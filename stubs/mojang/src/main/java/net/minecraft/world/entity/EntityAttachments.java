// Stand-in for Minecraft (Mojang names): EntityAttachments; the name tag point sits on top of the entity.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
	private final float height;

	EntityAttachments(float height) {
		this.height = height;
	}

	/** Offset from the entity's feet, or null when the entity has no such point. */
	public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
		return index == 0 && attachment == EntityAttachment.NAME_TAG ? new Vec3(0, height, 0) : null;
	}
}
