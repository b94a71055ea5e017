// Stand-in for Minecraft (intermediary): VertexConsumerProvider; here it collects a line for each thing drawn.
package net.minecraft;

public interface class_4597 {
	void drawn(String line);
}
