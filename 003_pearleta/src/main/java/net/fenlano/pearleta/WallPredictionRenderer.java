/*
 * Draws the wall-bounce arrow flat on the surface below the arrow position. A short downward ray
 * finds an upward-facing block face. Blocks in a square around that hit are then scanned for
 * outline boxes whose top is level with the hit, and the arrow is clipped to each such box so it
 * only covers floor at that height. The collected points are submitted as opaque debug quads,
 * translated relative to the camera.
 */
package net.fenlano.pearleta;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Draws the experimental wall preview on the surface below the arrow. */
public final class WallPredictionRenderer {
	public static void render(
		PoseStack poseStack,
		SubmitNodeCollector submitNodeCollector,
		Vec3 arrowPosition,
		Vec3 cameraPosition,
		PearlMath.Vec2 direction,
		float arrowScale,
		int rgbColor
	) {
		// A zero direction, which PearlMath returns for near-still motion, draws nothing.
		if (!direction.moving()) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}

		// The ray starts 0.251 above the arrow, so a surface slightly above it is still found, and
		// it searches 4 blocks down; fluids are ignored.
		ClipContext context = new ClipContext(
			arrowPosition.add(0.0, 0.251, 0.0),
			arrowPosition.add(0.0, -4.0, 0.0),
			ClipContext.Block.OUTLINE,
			ClipContext.Fluid.NONE,
			minecraft.player
		);
		BlockHitResult hitResult = minecraft.level.clip(context);
		// Only top faces qualify; side hits and misses skip drawing.
		if (hitResult.getType() != HitResult.Type.BLOCK || hitResult.getDirection() != Direction.UP) {
			return;
		}

		Vec3 supportPoint = hitResult.getLocation();
		BlockPos supportPos = hitResult.getBlockPos();
		List<WallPredictionGeometry.Point2D> trianglePoints = new ArrayList<>();

		float scale = PearlEtaConfig.clampArrowScale(arrowScale);
		// The arrow reaches at most about 0.42 * scale from its centre, so a half-width of 0.5 *
		// scale covers it.
		double halfCaptureSize = 0.5 * scale;
		// Example: support x 10.3 with scale 1 gives block columns floor(9.8) = 9 through
		// floor(10.8) = 10.
		int minBlockX = (int) Math.floor(supportPoint.x - halfCaptureSize);
		int maxBlockX = (int) Math.floor(supportPoint.x + halfCaptureSize);
		int minBlockZ = (int) Math.floor(supportPoint.z - halfCaptureSize);
		int maxBlockZ = (int) Math.floor(supportPoint.z + halfCaptureSize);
		// With a hit at y 65.5 on a block at y 65, this scans layers 63 to 65.
		int minBlockY = Math.min(supportPos.getY(), (int) Math.floor(supportPoint.y) - 2);
		int maxBlockY = Math.max(supportPos.getY(), (int) Math.floor(supportPoint.y));

		for (int blockX = minBlockX; blockX <= maxBlockX; blockX++) {
			for (int blockZ = minBlockZ; blockZ <= maxBlockZ; blockZ++) {
				for (int blockY = minBlockY; blockY <= maxBlockY; blockY++) {
					BlockPos collisionPos = new BlockPos(blockX, blockY, blockZ);
					BlockState collisionState = minecraft.level.getBlockState(collisionPos);
					// Uses outline shapes, the same kind the OUTLINE ray clipped against.
					VoxelShape collisionShape = collisionState.getShape(minecraft.level, collisionPos);
					for (AABB collisionBox : collisionShape.toAabbs()) {
						double topY = collisionPos.getY() + collisionBox.maxY;
						// Keeps only boxes whose top lies within 1e-6 of the hit height.
						if (Math.abs(topY - supportPoint.y) > 1e-6) {
							continue;
						}

						// Box bounds are made relative to the support point, matching the arrow's
						// frame centred on that point.
						trianglePoints.addAll(WallPredictionGeometry.computeWallTriangles(
							direction.x(),
							direction.z(),
							scale,
							collisionPos.getX() + collisionBox.minX - supportPoint.x,
							collisionPos.getZ() + collisionBox.minZ - supportPoint.z,
							collisionPos.getX() + collisionBox.maxX - supportPoint.x,
							collisionPos.getZ() + collisionBox.maxZ - supportPoint.z
						));
					}
				}
			}
		}

		if (trianglePoints.isEmpty()) {
			return;
		}

		poseStack.pushPose();
		// The extra 0.002 lifts the marker just above the surface so it does not z-fight with the
		// block face.
		poseStack.translate(
			supportPoint.x - cameraPosition.x,
			supportPoint.y + 0.002 - cameraPosition.y,
			supportPoint.z - cameraPosition.z
		);
		// Alpha is forced opaque.
		int opaqueColor = 0xFF000000 | (rgbColor & 0x00FFFFFF);
		// Debug quads consume four vertices each, which is why the geometry writes four points per
		// triangle.
		submitNodeCollector.submitCustomGeometry(
			poseStack,
			RenderTypes.debugQuads(),
			(pose, vertexConsumer) -> {
				for (WallPredictionGeometry.Point2D point : trianglePoints) {
					vertexConsumer.addVertex(
						pose.pose(),
						(float) point.x(),
						0.0F,
						(float) point.z()
					).setColor(opaqueColor);
				}
			}
		);
		poseStack.popPose();
	}
}
