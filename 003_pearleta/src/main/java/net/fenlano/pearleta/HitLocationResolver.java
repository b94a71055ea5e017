package net.fenlano.pearleta;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Resolves block hits to the top surface of the hit block's shape. */
public final class HitLocationResolver {
	/** Moves the hit point onto the highest shape box top that contains it horizontally. */
	public static Vec3 resolveHitLocation(Minecraft minecraft, HitResult hitResult) {
		Vec3 rawHitLocation = hitResult.getLocation();
		// Non-block hits, or hits with no level loaded, are returned unchanged.
		if (!(hitResult instanceof BlockHitResult blockHitResult) || minecraft.level == null) {
			return rawHitLocation;
		}

		BlockPos blockPos = blockHitResult.getBlockPos();
		Direction hitSide = blockHitResult.getDirection();
		// Nudge the point slightly into the block so containment tests at box edges are unambiguous.
		double projectedX = rawHitLocation.x - hitSide.getStepX() * 0.001;
		double projectedZ = rawHitLocation.z - hitSide.getStepZ() * 0.001;
		// Relative to the block origin, matching the box coordinates of the shape.
		double relativeX = projectedX - blockPos.getX();
		double relativeZ = projectedZ - blockPos.getZ();

		// A shape may consist of several boxes with different top heights.
		double highestSideY = Double.NEGATIVE_INFINITY;
		BlockState blockState = minecraft.level.getBlockState(blockPos);
		VoxelShape collisionShape = blockState.getCollisionShape(minecraft.level, blockPos);
		for (AABB box : collisionShape.toAabbs()) {
			// The 1e-7 tolerance lets points lying exactly on a box edge count.
			boolean containsLandingPoint = relativeX >= box.minX - 1e-7
				&& relativeX <= box.maxX + 1e-7
				&& relativeZ >= box.minZ - 1e-7
				&& relativeZ <= box.maxZ + 1e-7;
			if (containsLandingPoint) {
				double sideY = blockPos.getY() + box.maxY;
				highestSideY = Math.max(highestSideY, sideY);
			}
		}

		// Still negative infinity when no box contains the point, as with an empty shape; the raw
		// hit is kept.
		if (!Double.isFinite(highestSideY)) {
			return rawHitLocation;
		}
		// Only Y snaps to the box top; X and Z keep the inward nudge.
		return new Vec3(projectedX, highestSideY, projectedZ);
	}
}
