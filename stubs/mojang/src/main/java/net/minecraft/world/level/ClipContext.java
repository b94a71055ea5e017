// Stand-in for Minecraft (Mojang names): ClipContext, a block ray from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
	public enum Block {
		/** Collision shapes. */
		COLLIDER,
		/** Outline shapes (the same boxes here). */
		OUTLINE
	}

	public enum Fluid {
		/** Fluids are passed through. */
		NONE
	}

	private final Vec3 from;
	private final Vec3 to;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}
}
