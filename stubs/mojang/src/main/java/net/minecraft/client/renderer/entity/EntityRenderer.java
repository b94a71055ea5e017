// Stand-in for Minecraft (Mojang names): EntityRenderer: fills an entity's render state and submits its name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	/** Full-bright light. */
	static final int LIGHT = 0xF000F0;

	@SuppressWarnings("unchecked")
	public S createRenderState() {
		return (S) new EntityRenderState();
	}

	/** Position and name tag point; an entity shows its name when it has a custom name set visible. */
	public void extractRenderState(T entity, S state, float partialTick) {
		state.x = entity.position().x;
		state.y = entity.position().y;
		state.z = entity.position().z;
		state.nameTagAttachment = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTick));
		state.nameTag = entity.hasCustomName() && entity.isCustomNameVisible() ? entity.getDisplayName() : null;
	}

	/** Called with the pose at the entity's position, relative to the camera. */
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		if (state.nameTag != null) {
			submitNameDisplay(state, poseStack, collector, camera, LIGHT);
		}
	}

	/** The name tag shows through blocks unless its player is crouching. */
	protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, int light) {
		boolean seeThrough = !(state instanceof AvatarRenderState avatar && avatar.isCrouching);
		collector.submitNameTag(poseStack, state.nameTagAttachment, 0, state.nameTag, seeThrough, light, camera);
	}
}
