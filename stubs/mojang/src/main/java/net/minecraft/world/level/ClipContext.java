// Stand-in for Minecraft (Mojang names): ClipContext, a block ray from one point to another.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	public enum Block {
		/** Collision shapes. */
		COLLIDER,
		/** Outline shapes. */
		OUTLINE
	}

	public enum Fluid {
		/** Fluids are passed through. */
		NONE
	}

	private final Vec3 from;
	private final Vec3 to;
	private final Block block;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
	}

	/** The shape this ray meets in the block: its collision shape or its outline. */
	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}
}
