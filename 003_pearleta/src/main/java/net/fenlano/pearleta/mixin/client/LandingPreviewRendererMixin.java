/*
 * After the level renderer submits its entities, draws a label above each upcoming landing
 * prediction within 64 blocks of the camera, with an optional movement arrow. The predictions,
 * config and fractional render tick come from PearlEtaClient. One RectStacker is created per frame
 * and given every label's camera-local position and size, and the vertical offset it returns is
 * added before the label is drawn. Text goes through LabelRenderer.drawLabelText, which uses the
 * same background opacity rule as renderLabel.
 */
package net.fenlano.pearleta.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.fenlano.pearleta.LabelRenderer;
import net.fenlano.pearleta.PearlEtaClient;
import net.fenlano.pearleta.PearlEtaConfig;
import net.fenlano.pearleta.PearlMath;
import net.fenlano.pearleta.RectStacker;
import net.fenlano.pearleta.WallPredictionRenderer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LandingPreviewRendererMixin {
	/**
	 * The handler runs at the end of submitEntities, and require = 1 makes Mixin raise an error if
	 * this injection cannot be applied.
	 */
	@Inject(method = "submitEntities(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/state/level/LevelRenderState;Lnet/minecraft/client/renderer/SubmitNodeCollector;)V", at = @At("TAIL"), require = 1)
	private void pearlEta$landingPreviews(PoseStack matrices, LevelRenderState levelRenderState, SubmitNodeCollector collector, CallbackInfo callbackInfo) {
		PearlEtaConfig config = PearlEtaClient.getConfig();
		if (!config.landingPreviewEnabled) {
			return;
		}

		List<PearlEtaClient.LandingPrediction> predictions = PearlEtaClient.getLandingPredictions();
		if (predictions.isEmpty()) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		// No previews are drawn while the HUD is hidden.
		if (client.gui.hud.isHidden()) {
			return;
		}

		Font font = client.font;
		// One tick value drives the skip test, the position and the text, so all three agree
		// within a frame.
		double renderTick = PearlEtaClient.getRenderTick();
		CameraRenderState cameraRenderState = levelRenderState.cameraRenderState;
		RectStacker labelStacker = new RectStacker();

		for (PearlEtaClient.LandingPrediction prediction : predictions) {
			// Skip predictions whose impact has already happened
			if (prediction.impactTick() <= renderTick) continue;

			Vec3 worldPos = prediction.renderPosition(renderTick);
			// Comparing squared distances with 64 * 64 = 4096 avoids a square root. Predictions
			// beyond 64 blocks are skipped.
			if (worldPos.distanceToSqr(cameraRenderState.pos) > 64 * 64) {
				continue;
			}

			Component text = prediction.text(renderTick);
			if (config.landingPreviewMovementArrow) {
				Vec3 movement = prediction.ownerMovement();
				// The camera's right direction is its orientation applied to +X. Only its
				// horizontal x and z parts, together with the owner's horizontal movement, go into
				// unitDirection.
				Vector3f cameraRight = new Quaternionf(cameraRenderState.orientation).transform(new Vector3f(1.0f, 0.0f, 0.0f));
				PearlMath.Vec2 direction = PearlMath.unitDirection(movement.x, movement.z, cameraRight.x, cameraRight.z);
				WallPredictionRenderer.render(matrices, collector, worldPos, cameraRenderState.pos, direction, config.landingPreviewArrowScale, config.landingPreviewArrowColor);
			}
			matrices.pushPose();
			// The translation is relative to the camera position, and the label sits 0.65 above
			// the predicted point.
			matrices.translate(worldPos.x - cameraRenderState.pos.x, worldPos.y + 0.65 - cameraRenderState.pos.y, worldPos.z - cameraRenderState.pos.z);
			matrices.rotate(cameraRenderState.orientation);

			// The config scale is clamped first, then multiplied by 0.025 to turn font pixels into
			// blocks. Y is negated because font coordinates grow downward.
			float scale = 0.025f * PearlEtaConfig.clampPreviewTextScale(config.landingPreviewTextScale);
			matrices.scale(scale, -scale, scale);
			// Rotating the same offset by the conjugate (inverse) of the camera orientation gives
			// the label's position in the camera's local frame. Z is negated before it is passed
			// to the stacker.
			Vector3f localPos = (new Quaternionf(cameraRenderState.orientation)).conjugate().transform(new Vector3f((float)(worldPos.x - cameraRenderState.pos.x), (float)(worldPos.y + 0.65 - cameraRenderState.pos.y), (float)(worldPos.z - cameraRenderState.pos.z)));
			double labelX = localPos.x;
			double labelY = localPos.y;
			double labelZ = -localPos.z;

			// The returned shift is applied after the scale, so it is measured in font pixels.
			float stackedY = labelStacker.reserveSlot(labelX, labelY, labelZ, font.width(text), font.lineHeight, scale);
			matrices.translate(0.0f, stackedY, 0.0f);
			LabelRenderer.drawLabelText(matrices, collector, text, -font.width(text) / 2.0f, 0f, 15728880, 0xffffffff, (int)(client.options.getBackgroundOpacity(0.25F) * 255.0F) << 24, config.landingPreviewOutline, Font.DisplayMode.NORMAL);
			matrices.popPose();
		}
	}

}
