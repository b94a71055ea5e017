// Stand-in for Minecraft (Mojang names): EntityRenderDispatcher, the renderer for each entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
	/**
	 * The stub has only two renderers, one for avatars and one default for every other entity
	 * type; the game holds one renderer per entity type.
	 */
	private final EntityRenderer<Entity, EntityRenderState> defaultRenderer = new EntityRenderer<>();
	private final AvatarRenderer avatarRenderer = new AvatarRenderer();

	public EntityRenderState extractEntity(Entity entity, float partialTick) {
		if (entity instanceof Avatar avatar) {
			AvatarRenderState state = avatarRenderer.createRenderState();
			avatarRenderer.extractRenderState(avatar, state, partialTick);
			return state;
		}
		EntityRenderState state = defaultRenderer.createRenderState();
		defaultRenderer.extractRenderState(entity, state, partialTick);
		return state;
	}

	/** Submits the entity with the pose moved to (x, y, z), its position relative to the camera. */
	public void submit(EntityRenderState state, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera) {
		poseStack.pushPose();
		poseStack.translate(x, y, z);
		if (state instanceof AvatarRenderState avatar) {
			avatarRenderer.submit(avatar, poseStack, collector, camera);
		} else {
			defaultRenderer.submit(state, poseStack, collector, camera);
		}
		poseStack.popPose();
	}
}
