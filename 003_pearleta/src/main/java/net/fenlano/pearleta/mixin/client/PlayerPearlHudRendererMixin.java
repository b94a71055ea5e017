/*
 * After the avatar renderer fills its render state, rewrites nameTag for a player who has a pearl
 * ETA, so that the later label step draws the timer. At the default HUD Y level the timer is
 * joined inline as name, " | ", ETA, or shown alone when the name is hidden. At any other level
 * nameTag holds only the styled name, or an empty component, and PlayerPearlHudLabelMixin draws
 * the timer as its own label. Nothing changes when the HUD is disabled or the ETA is null or
 * blank.
 */
package net.fenlano.pearleta.mixin.client;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.fenlano.pearleta.ComponentTextUtils;
import net.fenlano.pearleta.PearlEtaClient;
import net.fenlano.pearleta.PearlEtaConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AvatarRenderer.class, remap = false)
public abstract class PlayerPearlHudRendererMixin {
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"), require = 1)
	private void pearlEta$copyPlayerPearlHudToRenderState(Avatar player, AvatarRenderState state, float tickProgress, CallbackInfo info) {
		Entity entity = player;
		PearlEtaConfig config = PearlEtaClient.getConfig();
		if (!config.playerHudEnabled) {
			return;
		}

		String eta = PearlEtaClient.getPlayerEtaText(entity.getId());
		if (eta == null || eta.isBlank()) {
			return;
		}

		// The name-tag attachment is set from the entity's NAME_TAG attachment at the interpolated
		// yaw, replacing the value vanilla wrote.
		state.nameTagAttachment = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(tickProgress));
		// The name is hidden when the player is invisible or crouching, and each condition applies
		// only if its setting is on.
		boolean hideName = (config.playerHudHideNameWhenInvisible && entity.isInvisible()) || (config.playerHudHideNameWhenSneaking && state.isCrouching);

		if (PearlEtaConfig.isDefaultHudYLevel(config.playerHudYLevel)) {
			if (hideName) {
				state.nameTag = pearlEta$timerText(eta, config);
			} else {
				// If vanilla left nameTag null, the entity's display name is used instead.
				MutableComponent hud = pearlEta$playerNameText(state.nameTag != null ? state.nameTag : entity.getDisplayName(), config);
				hud.append(pearlEta$timerText(" | ", config));
				hud.append(pearlEta$timerText(eta, config));
				state.nameTag = hud;
			}
		} else {
			Component name = state.nameTag != null ? state.nameTag : entity.getDisplayName();
			// An empty component makes LabelRenderer skip the name line and draw only the timer
			// label.
			state.nameTag = hideName ? Component.empty() : pearlEta$playerNameText(name, config);
		}
	}

	private static MutableComponent pearlEta$playerNameText(Component name, PearlEtaConfig config) {
		// The mode is clamped to 0..2, so -3 becomes 0 and 7 becomes 2. Mode 0 copies the name
		// with its own styling, and modes 1 and 2 recolour it.
		int mode = Math.max(0, Math.min(2, config.playerHudNameColorMode));
		return mode == 0 ? name.copy() : ComponentTextUtils.recolor(name, config.resolvePlayerHudNameColor());
	}

	private static MutableComponent pearlEta$timerText(String eta, PearlEtaConfig config) {
		return Component.literal(eta).withStyle(style -> style.withColor(TextColor.fromRgb(config.playerHudColor & 0xFFFFFF)));
	}
}
