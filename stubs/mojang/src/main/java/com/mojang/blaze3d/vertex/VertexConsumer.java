// Stand-in for Minecraft (Mojang names): VertexConsumer, takes the vertices of custom geometry.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4fc;

public interface VertexConsumer {
	/** A vertex at (x, y, z) under the pose. */
	VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z);

	/** The ARGB colour of the last vertex. */
	VertexConsumer setColor(int argb);
}
