// Stand-in for Minecraft (Mojang names): EntityRenderState, what a frame knows of one entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
	public double x;
	public double y;
	public double z;
	/** The name tag text, or null for none. */
	public Component nameTag;
	/** Where the name tag sits, from the entity's feet. */
	public Vec3 nameTagAttachment;
}
