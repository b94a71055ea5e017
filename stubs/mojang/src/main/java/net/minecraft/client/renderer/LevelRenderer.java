// Stand-in for Minecraft (Mojang names): LevelRenderer: a frame is extracted (camera and entity states), then submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
	/** The camera at the entity's eyes, looking where it looks; every other entity's render state. */
	public LevelRenderState extractLevel(ClientLevel level, Entity camera, float partialTick) {
		LevelRenderState state = new LevelRenderState();
		state.cameraRenderState.pos = camera.getEyePosition();
		state.cameraRenderState.orientation.rotationYXZ((float) (Math.PI - Math.toRadians(camera.getYRot())), (float) -Math.toRadians(camera.getXRot()), 0.0f);
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		for (Entity entity : level.entitiesForRendering()) {
			// Every entity except the camera entity is extracted, with no culling; the game skips
			// entities outside the view and draws the camera entity in third person.
			if (entity != camera) {
				state.entityRenderStates.add(dispatcher.extractEntity(entity, partialTick));
			}
		}
		return state;
	}

	public void submitEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector) {
		EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
		Vec3 camera = state.cameraRenderState.pos;
		for (EntityRenderState entity : state.entityRenderStates) {
			dispatcher.submit(entity, entity.x - camera.x, entity.y - camera.y, entity.z - camera.z, poseStack, collector, state.cameraRenderState);
		}
	}
}
