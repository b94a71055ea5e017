/*
 * Takes over label handling for class_1684 entities. One hook forces the label-visibility check to
 * true when nameplates are enabled and method_16914 holds. The other replaces label rendering with
 * a custom pass that uses the configured scale, color and optional outline. Both hooks read
 * PearlEtaClient.getConfig() on every call. Other entities pass through untouched, and every
 * class_1684 path through the render hook cancels the target method.
 */
package net.fenlano.pearleta.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1684;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9064;
import net.fenlano.pearleta.ModConfig;
import net.fenlano.pearleta.PearlEtaClient;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EnderPearlLabelMixin {
	@Shadow
	@Final
	protected class_898 field_4676;

	@Shadow
	public abstract class_327 method_3932();

	@Inject(method = "method_3921(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true)
	private void pearleta$showEnderPearlLabel(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
		ModConfig config = PearlEtaClient.getConfig();
		// This only ever forces true; when a condition fails, the target method decides as usual,
		// so hiding a disabled label is left to the render hook.
		if (entity instanceof class_1684 && config.nameplateEnabled && entity.method_16914()) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "method_3926(Lnet/minecraft/class_1297;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;IF)V", at = @At("HEAD"), cancellable = true)
	private void pearleta$renderStyledPearlNameplate(
		class_1297 entity,
		class_2561 text,
		class_4587 matrices,
		class_4597 vertexConsumers,
		int light,
		float tickDelta,
		CallbackInfo ci
	) {
		// Returning without cancelling leaves other entities to the target method's own rendering.
		if (!(entity instanceof class_1684)) {
			return;
		}

		ModConfig config = PearlEtaClient.getConfig();
		// Cancelling instead of returning also suppresses the default label, so a disabled setting
		// hides pearl labels entirely.
		if (!config.nameplateEnabled || !entity.method_16914()) {
			ci.cancel();
			return;
		}

		// The limit is written as 64 squared (4096), so the value from method_23168 is compared as
		// a squared quantity.
		if (field_4676.method_23168(entity) > 64.0 * 64.0) {
			ci.cancel();
			return;
		}

		class_243 attachment = entity.method_56072().method_55675(class_9064.field_47745, 0, entity.method_5705(tickDelta));
		if (attachment == null) {
			ci.cancel();
			return;
		}

		// Example: a clamped scale of 2 gives 0.05 per text unit.
		float labelScale = 0.025F * ModConfig.clampNameplateScale(config.nameplateTextScale, config.nameplateFormatMode);
		// The configured alpha is discarded: 0x12FF8800 becomes 0xFFFF8800 for the opaque pass and
		// 0x20FF8800 for the faint pass.
		int rgb = config.nameplateColor & 0xFFFFFF;
		int fullColor = 255 << 24 | rgb;
		int seeThroughColor = 32 << 24 | rgb;

		matrices.method_22903();
		matrices.method_22904(attachment.field_1352, attachment.field_1351 + 0.5D, attachment.field_1350);
		matrices.method_22907(this.field_4676.method_24197());
		matrices.method_22905(labelScale, -labelScale, labelScale);
		Matrix4f matrix = matrices.method_23760().method_23761();
		class_327 textRenderer = this.method_3932();
		// Shifting left by half the text width centers the label on the attachment point.
		float x = -textRenderer.method_27525(text) / 2.0F;
		float y = 0.0F;
		float backgroundOpacity = class_310.method_1551().field_1690.method_19343(0.25F);
		// An opacity of 0.25 gives (int)63.75 = 63, so the background is black at alpha 0x3F.
		int backgroundColor = (int)(backgroundOpacity * 255.0F) << 24;
		// The faint pass with field_33994 carries the background, and the opaque pass below draws
		// over the outline.
		textRenderer.method_30882(text, x, y, seeThroughColor, false, matrix, vertexConsumers, class_327.class_6415.field_33994, backgroundColor, light);
		if (config.nameplateOutline) {
			drawOutline(textRenderer, text, x, y, matrix, vertexConsumers, light);
		}
		textRenderer.method_30882(text, x, y, fullColor, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		matrices.method_22909();
		// Cancelling after drawing stops the target method from rendering its own label as well.
		ci.cancel();
	}

	/**
	 * Draws four black copies shifted one unit left, right, up and down. It runs before the opaque
	 * pass so the colored text sits on top of them.
	 */
	private static void drawOutline(
		class_327 textRenderer,
		class_2561 text,
		float x,
		float y,
		Matrix4f matrix,
		class_4597 vertexConsumers,
		int light
	) {
		int black = 0xFF000000;
		textRenderer.method_30882(text, x - 1.0F, y, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x + 1.0F, y, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x, y - 1.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
		textRenderer.method_30882(text, x, y + 1.0F, black, false, matrix, vertexConsumers, class_327.class_6415.field_33993, 0, light);
	}
}
