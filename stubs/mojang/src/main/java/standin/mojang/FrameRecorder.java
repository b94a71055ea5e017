// Part of the stand-in game (Mojang names): the frame's SubmitNodeCollector; it writes a line for each name tag, text and
// piece of geometry submitted, in world coordinates.
package standin.mojang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * Each submission is recorded as a line of text and nothing is drawn.
 */
public final class FrameRecorder implements SubmitNodeCollector {
	private final Font font;
	private final Vec3 camera;
	private final List<String> drawn = new ArrayList<>();

	public FrameRecorder(Font font, Vec3 camera) {
		this.font = font;
		this.camera = camera;
	}

	public List<String> drawn() {
		return drawn;
	}

	private String at(Vector3f relative) {
		return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", relative.x + camera.x, relative.y + camera.y, relative.z + camera.z);
	}

	@Override
	public void submitNameTag(PoseStack poseStack, Vec3 attachment, int textOffset, Component text, boolean seeThrough, int light,
			CameraRenderState cameraState) {
		if (attachment == null || text == null) {
			return;
		}
		Vector3f point = poseStack.last().pose().transformPosition(new Vector3f((float) attachment.x, (float) attachment.y + 0.5f, (float) attachment.z));
		drawn.add("name tag " + Font.describe(text.getVisualOrderText()) + " at " + at(point) + (seeThrough ? " see-through" : ""));
	}

	/** The text's centre, its scale (world units per font pixel), colours and layer. */
	@Override
	public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode mode,
			int light, int color, int backgroundColor, int outlineColor) {
		Matrix4f pose = poseStack.last().pose();
		Vector3f centre = pose.transformPosition(new Vector3f(x + font.width(text) / 2.0f, y + font.lineHeight / 2.0f, 0));
		drawn.add(String.format(Locale.ROOT, "text %s at %s scale %.4f color #%08X%s%s", Font.describe(text), at(centre),
				pose.getScale(new Vector3f()).x, color, backgroundColor != 0 ? String.format(Locale.ROOT, " background #%08X", backgroundColor) : "",
				mode == Font.DisplayMode.SEE_THROUGH ? " see-through" : ""));
	}

	/** The vertices' count, colour and the box they span. */
	@Override
	public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
		Vector3f min = new Vector3f(Float.MAX_VALUE);
		Vector3f max = new Vector3f(-Float.MAX_VALUE);
		int[] count = {0};
		int[] color = {0};
		// The renderer runs at once, into a vertex consumer that only measures, where Minecraft
		// stores the submission and draws it later in the frame.
		renderer.render(poseStack.last(), new VertexConsumer() {
			@Override
			public VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
				Vector3f v = pose.transformPosition(new Vector3f(x, y, z));
				min.min(v);
				max.max(v);
				count[0]++;
				return this;
			}

			@Override
			public VertexConsumer setColor(int argb) {
				color[0] = argb;
				return this;
			}
		});
		if (count[0] > 0) {
			drawn.add(String.format(Locale.ROOT, "geometry %s %d vertices color #%08X from %s to %s", renderType, count[0], color[0], at(min), at(max)));
		}
	}
}
