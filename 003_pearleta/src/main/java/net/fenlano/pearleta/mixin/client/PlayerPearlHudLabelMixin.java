/*
 * Replaces the entity renderer's name-tag submission so that pearl labels get their own scale and
 * outline. The extractRenderState injection first stores each entity on its render state. The
 * redirect reads it back and sends a thrown ender pearl's name tag through LabelRenderer with the
 * nameplate settings. For an avatar with an ETA, the default HUD Y level draws one label at HUD
 * scale, and any other level draws the name at scale 1 plus a separately coloured timer raised
 * above it. All other cases fall back to the original submitNameTag call.
 */
package net.fenlano.pearleta.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.phys.Vec3;
import net.fenlano.pearleta.LabelRenderer;
import net.fenlano.pearleta.PearlEtaClient;
import net.fenlano.pearleta.PearlEtaConfig;
import net.fenlano.pearleta.PearlEtaRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityRenderer.class, remap = false)
public abstract class PlayerPearlHudLabelMixin {
	/**
	 * Mixin hands the handler the redirected call's receiver and arguments first, then the
	 * arguments of the enclosing submitNameDisplay. require = 1 makes a failed match an error.
	 */
	@Redirect(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitNameTag(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/phys/Vec3;ILnet/minecraft/network/chat/Component;ZILnet/minecraft/client/renderer/state/level/CameraRenderState;)V"), require = 1)
		private void pearlEta$submitPlayerHudLabel(
			SubmitNodeCollector collector,
			PoseStack matrices,
			Vec3 vec,
			int textOffset,
			Component text,
			boolean seeThrough,
			int light,
			CameraRenderState cameraState,
			EntityRenderState renderState,
			PoseStack matricesArg,
			SubmitNodeCollector collectorArg,
			CameraRenderState cameraRenderState,
			int lightCoords
	) {
		PearlEtaConfig config = PearlEtaClient.getConfig();
		// A thrown pearl's label is drawn with the above-thrown settings; other entities that are
		// not avatars pass through unchanged.
		if (!(renderState instanceof AvatarRenderState avatarRenderState)) {
			// Reference equality means only the text taken from the state's own nameTag is
			// restyled, and any other label passed through this call goes on unchanged.
			if (((PearlEtaRenderState) (Object) renderState).pearlEta$getEntity() instanceof ThrownEnderpearl && text == renderState.nameTag) {
				LabelRenderer.renderLabel(matrices, collector, cameraState, vec, text, light, PearlEtaConfig.clampNameplateTextScale(config.nameplateTextScale, config.nameplateFormatMode), config.nameplateOutline, seeThrough);
				return;
			}
			collector.submitNameTag(matrices, vec, textOffset, text, seeThrough, light, cameraState);
			return;
		}
		// When the HUD is off, eta stays null, and the check below falls back to vanilla.
		String eta = config.playerHudEnabled ? PearlEtaClient.getPlayerEtaText(avatarRenderState.id) : null;
		// vec must be non-null here because the split-label branch calls vec.add.
		if (eta == null || eta.isBlank() || text != renderState.nameTag || vec == null) {
			collector.submitNameTag(matrices, vec, textOffset, text, seeThrough, light, cameraState);
			return;
		}

		float scale = PearlEtaConfig.clampPlayerHudTextScale(config.playerHudTextScale);
		if (PearlEtaConfig.isDefaultHudYLevel(config.playerHudYLevel)) {
			// The original seeThrough flag and text offset are passed on as they are.
			LabelRenderer.renderLabel(matrices, collector, cameraState, vec, text, light, scale, config.playerHudOutline, seeThrough, textOffset);
		} else {
			// The name keeps vanilla scale 1 without outline. If the renderer mixin left an empty
			// name, renderLabel skips it and only the timer appears.
			LabelRenderer.renderLabel(matrices, collector, cameraState, vec, text, light, 1f, false, seeThrough, textOffset);
			LabelRenderer.renderLabel(matrices, collector, cameraState, vec.add(0.0, PearlEtaConfig.yLevelToFraction(config.playerHudYLevel), 0.0), pearlEta$timerText(eta, config), light, scale, config.playerHudOutline, seeThrough, textOffset);
		}
	}

	/**
	 * Lets each render state know its entity, so the label step can tell thrown pearls apart.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V", at = @At("TAIL"), require = 1)
	private void pearlEta$rememberEntity(Entity entity, EntityRenderState state, float partialTick, CallbackInfo info) {
		((PearlEtaRenderState) (Object) state).pearlEta$setEntity(entity, partialTick);
	}

	/**
	 * TextColor takes RGB only, so the alpha byte of the configured colour is masked off, e.g.
	 * 0xFF33CC00 becomes 0x33CC00.
	 */
	private static MutableComponent pearlEta$timerText(String eta, PearlEtaConfig config) {
		return Component.literal(eta).withStyle(style -> style.withColor(TextColor.fromRgb(config.playerHudColor & 0xFFFFFF)));
	}
}
