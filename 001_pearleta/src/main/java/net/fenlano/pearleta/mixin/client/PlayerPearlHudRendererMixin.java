/*
 * Adds a pearl timer label above players. The HEAD hook hides the default name label whenever the
 * timer will be merged into it. The TAIL hook draws either the name plus the timer at the default
 * position, or the timer alone moved by a configured extra height. Both hooks look up the timer
 * through PearlEtaClient by the player's method_5628 id, and require = 0 keeps a missing target
 * from failing the load. renderStyledLabel repeats the pearl nameplate drawing but uses the player
 * HUD settings.
 */
package net.fenlano.pearleta.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_742;
import net.minecraft.class_9064;
import net.fenlano.pearleta.ModConfig;
import net.fenlano.pearleta.PearlEtaClient;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerPearlHudRendererMixin {
	@Inject(method = "method_4213(Lnet/minecraft/class_742;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void pearleta$replaceDefaultPlayerLabel(
		class_742 player,
		class_2561 text,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		float tickDelta,
		CallbackInfo ci
	) {
		ModConfig config = PearlEtaClient.getConfig();
		// All three conditions must hold; otherwise the default label stays, so the name never
		// shows twice once the TAIL hook merges it with the timer.
		if (
			config.playerHudEnabled
				&& ModConfig.isPlayerHudDefaultPlacement(config.playerHudYLevel)
				&& PearlEtaClient.hasPlayerPearlHudTimer(player.method_5628())
		) {
			ci.cancel();
		}
	}

	/**
	 * Running at TAIL draws the timer after the target method's own rendering has finished.
	 */
	@Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"), require = 0)
	private void pearleta$renderPlayerPearlTimer(
		class_742 player,
		float yaw,
		float tickDelta,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		CallbackInfo ci
	) {
		ModConfig config = PearlEtaClient.getConfig();
		if (!config.playerHudEnabled) {
			return;
		}

		String timer = PearlEtaClient.getPlayerPearlHudTimer(player.method_5628());
		// A null or blank timer draws nothing.
		if (timer == null || timer.isBlank()) {
			return;
		}

		class_310 client = class_310.method_1551();
		// Drawing needs the client, the rotation from method_1561 and the field_1772 text
		// renderer, so any null ends the hook quietly.
		if (client == null || client.method_1561() == null || client.field_1772 == null) {
			return;
		}

		class_243 attachment = player.method_56072().method_55675(
			class_9064.field_47745,
			0,
			player.method_5705(tickDelta)
		);
		if (attachment == null) {
			return;
		}

		boolean invisibleToViewer = client.field_1724 != null && player.method_5756(client.field_1724);
		boolean defaultPlacement = ModConfig.isPlayerHudDefaultPlacement(config.playerHudYLevel);
		class_2561 label;
		// With default placement and no invisibility, the label is the name text with " | " and
		// the timer appended. Otherwise only the timer is drawn, because the name is either hidden
		// or drawn by the default label.
		if (defaultPlacement && !invisibleToViewer) {
			class_5250 combined = player.method_5476().method_27661();
			combined.method_10852(class_2561.method_43470(" | " + timer));
			label = combined;
		} else {
			label = class_2561.method_43470(timer);
		}
		// The extra height is 0 at default placement so the merged label takes the name's spot;
		// otherwise playerHudExtraHeight offsets the timer.
		renderStyledLabel(label, matrices, vertexConsumers, light, attachment, defaultPlacement ? 0.0D : ModConfig.playerHudExtraHeight(config.playerHudYLevel), config, client);
	}

	/**
	 * Uses the same two passes as the pearl nameplate: faint colored text with a background, an
	 * optional outline, then opaque text. The alpha is replaced, so 0x80112233 becomes 0xFF112233
	 * and 0x20112233.
	 */
	private static void renderStyledLabel(
		class_2561 text,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		class_243 attachment,
		double extraHeight,
		ModConfig config,
		class_310 client
	) {
		// Example: a clamped scale of 1.5 gives 0.0375 per text unit.
		float labelScale = 0.025F * ModConfig.clampPlayerHudScale(config.playerHudTextScale);
		int rgb = config.playerHudColor & 0xFFFFFF;
		int fullColor = 255 << 24 | rgb;
		int seeThroughColor = 32 << 24 | rgb;
		matrices.method_22903();
		// The finally block keeps method_22903 and method_22909 paired even if a text draw throws.
		try {
			matrices.method_22904(attachment.field_1352, attachment.field_1351 + 0.5D + extraHeight, attachment.field_1350);
			matrices.method_22907(client.method_1561().method_24197());
			matrices.method_22905(labelScale, -labelScale, labelScale);
			Matrix4f matrix = matrices.method_23760().method_23761();
			class_327 textRenderer = client.field_1772;
			float x = -textRenderer.method_27525(text) / 2.0F;
			float y = 0.0F;
			// The default opacity of 0.25 gives alpha 63 (0x3F000000).
			float backgroundOpacity = client.field_1690.method_19343(0.25F);
			int backgroundColor = (int)(backgroundOpacity * 255.0F) << 24;
			textRenderer.method_30882(text, x, y, seeThroughColor, false, matrix, vertexConsumers, class_327.class_6415.field_33994, backgroundColor, light);
			if (config.playerHudOutline) {
				drawOutline(textRenderer, text, x, matrix, vertexConsumers, light);
			}
			textRenderer.method_30882(text, x, y, fullColor, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		} finally {
			matrices.method_22909();
		}
	}

	/**
	 * The caller always draws at y = 0, so the offsets are fixed at one unit either side of x and
	 * of 0. They are drawn before the opaque pass.
	 */
	private static void drawOutline(
		class_327 textRenderer,
		class_2561 text,
		float x,
		Matrix4f matrix,
		class_4597 vertexConsumers,
		int light
	) {
		int black = 0xFF000000;
		textRenderer.method_30882(text, x - 1.0F, 0.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x + 1.0F, 0.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x, -1.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x, 1.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
	}
}
