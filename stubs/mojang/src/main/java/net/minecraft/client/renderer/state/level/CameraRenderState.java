// Stand-in for Minecraft (Mojang names): CameraRenderState, where the camera is and how it is turned this frame.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
	/** Turns camera space (x right, y up, looking along -z) into the world's axes. */
	public Quaternionf orientation = new Quaternionf();
}
