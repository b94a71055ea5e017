// Stand-in for Minecraft (Mojang names): SubmitNodeCollector, what the renderers submit a frame's drawing to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

public interface SubmitNodeCollector {
	@FunctionalInterface
	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer vertices);
	}

	/** An entity's name tag, half a block over its attachment point, facing the camera; textOffset moves the text down. */
	void submitNameTag(PoseStack poseStack, Vec3 attachment, int textOffset, Component text, boolean seeThrough, int light,
			CameraRenderState camera);

	/** Text at (x, y) in the pose's plane. */
	void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode,
			int light, int color, int backgroundColor, int outlineColor);

	void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);
}
