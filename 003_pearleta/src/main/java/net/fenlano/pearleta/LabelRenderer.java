/*
 * Draws camera-facing text labels in the world by submitting text to a SubmitNodeCollector.
 * renderLabel moves the pose stack to a point, turns it toward the camera and scales font pixels
 * to world units, then calls drawLabelText once, or twice in see-through mode. drawLabelText
 * submits up to three layers at the current pose: an optional background panel, an optional
 * outline, and the text itself, each set at its own depth. Every pushPose here is matched by a
 * popPose, so the caller's matrices come back unchanged.
 */
package net.fenlano.pearleta;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

public final class LabelRenderer {
	public static void renderLabel(
		PoseStack stack,
		SubmitNodeCollector collector,
		CameraRenderState cameraState,
		Vec3 worldPos,
		Component text,
		int light,
		float scale,
		boolean outline,
		boolean seeThrough
	) {
		renderLabel(stack, collector, cameraState, worldPos, text, light, scale, outline, seeThrough, 0);
	}

	/**
	 * textOffset becomes the text's vertical offset in drawLabelText. The shorter
	 * overload passes 0.
	 */
	public static void renderLabel(
		PoseStack stack,
		SubmitNodeCollector collector,
		CameraRenderState cameraState,
		Vec3 worldPos,
		Component text,
		int light,
		float scale,
		boolean outline,
		boolean seeThrough,
		int textOffset
	) {
		// The method returns before pushPose, so a null position, null text or text with an empty
		// string leaves the stack untouched and draws nothing.
		if (worldPos == null || text == null || text.getString().isEmpty()) {
			return;
		}

		Minecraft client = Minecraft.getInstance();
		Font font = client.font;
		stack.pushPose();
		// The label sits half a block above worldPos.y.
		stack.translate(worldPos.x, worldPos.y + 0.5, worldPos.z);
		stack.rotate(cameraState.orientation);

		// At 0.025 per unit of scale, a glyph 10 font pixels tall at scale 1 spans 0.25 blocks. Y
		// is negated because font coordinates grow downward.
		float targetSize = 0.025f * scale;
		stack.scale(targetSize, -targetSize, targetSize);

		// The configured background opacity (0.25 when unset) becomes the alpha byte over black
		// RGB, e.g. 0.25 gives 63, so 0x3F000000.
		int bgColor = (int) (client.options.getBackgroundOpacity(0.25f) * 255) << 24;
		// A start at minus half the width centres the text on the anchor.
		float textX = -font.width(text) / 2.0f;

		// The faint see-through pass (alpha 0x20) carries the background, so the normal pass gets
		// a background of 0 and the panel is not drawn twice.
		if (seeThrough) {
			drawLabelText(stack, collector, text, textX, textOffset, light, 0x20FFFFFF, bgColor, outline, Font.DisplayMode.SEE_THROUGH);
		}

		drawLabelText(stack, collector, text, textX, textOffset, light, 0xFFFFFFFF, seeThrough ? 0 : bgColor, outline, Font.DisplayMode.NORMAL);
		stack.popPose();
	}

	/**
	 * Each layer is pushed back in depth by its own amount, so the text draws in front of the
	 * outline and the outline in front of the panel.
	 */
	public static void drawLabelText(
		PoseStack stack,
		SubmitNodeCollector collector,
		Component text,
		float x,
		float y,
		int light,
		int color,
		int bgColor,
		boolean outline,
		Font.DisplayMode displayMode
	) {
		if (text == null || text.getString().isEmpty()) return;

		// The depth offsets below are multiplied by this factor, which comes from the current pose
		// matrix.
		float scaleFactor = ScaleMath.computeScaleFactor(stack.last().pose());
		// The background and outline passes use this sequence, which has no colour or shadow, so
		// only the colours given below show.
		FormattedCharSequence seq = ComponentTextUtils.withoutColorAndShadow(text);

		// The unsigned shift reads the alpha byte as 0..255. A signed shift would turn 0x80000000
		// negative.
		if ((bgColor >>> 24) != 0) {
			stack.pushPose();
			stack.translate(0f, 0f, -2f * scaleFactor);
			// The text colour 0x08FFFFFF is almost fully transparent, so this pass adds little but
			// the background panel.
			collector.submitText(stack, x, y, seq, false, displayMode, light, 0x08FFFFFF, bgColor, 0);
			stack.popPose();
		}

		if (outline) {
			stack.pushPose();
			stack.translate(0f, 0f, -1f * scaleFactor);
			// The outline keeps the alpha of the text colour and drops its RGB, so 0xFFFFFFFF
			// gives opaque black.
			int outlineColor = color & 0xFF000000;
			// Eight copies, each shifted one font pixel toward a neighbouring cell, skip the
			// centre and form the outline.
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if (dx != 0 || dy != 0) {
						collector.submitText(stack, x + dx, y + dy, seq, false, displayMode, light, outlineColor, 0, 0);
					}
				}
			}
			stack.popPose();
		}

		// The top pass uses the original component, so its own colours and styles appear here.
		collector.submitText(stack, x, y, text.getVisualOrderText(), false, displayMode, light, color, 0, 0);
	}
}
