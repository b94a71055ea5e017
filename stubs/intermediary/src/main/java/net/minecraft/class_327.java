// Stand-in for Minecraft (intermediary): TextRenderer; a character is 6 px wide and a line 9 px high.
package net.minecraft;

import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
	public enum class_6415 {
		field_33993,
		field_33994
	}

	public final int field_1726 = 9;

	public int method_1727(String text) {
		return class_310.plain(text).length() * 6;
	}

	public int method_27525(class_2561 text) {
		return method_1727(text.getString());
	}

	/** Draws a text in the world: records its centre, scale, colour, layer and background. */
	public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 consumers,
			class_6415 layer, int backgroundColor, int light) {
		int width = method_27525(text);
		Vector3f centre = matrix.transformPosition(new Vector3f(x + width / 2.0f, y + field_1726 / 2.0f, 0));
		Vector3f scale = matrix.getScale(new Vector3f());
		class_243 camera = class_310.method_1551().method_1561().cameraPos();
		consumers.drawn(String.format(Locale.ROOT, "label \"%s\" at (%.2f, %.2f, %.2f) scale %.4f color #%08X%s%s",
				text.getString(), centre.x + camera.field_1352, centre.y + camera.field_1351, centre.z + camera.field_1350,
				scale.x, color, layer == class_6415.field_33994 ? " see-through" : "",
				backgroundColor != 0 ? String.format(Locale.ROOT, " background #%08X", backgroundColor) : ""));
		return (int) x + width;
	}
}
