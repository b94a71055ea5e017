// Stand-in for Minecraft (Mojang names): ClientLevel: blocks (stone below y 64, air above, unless set), the entities in
// tick order, and a voxel ray cast against block shapes.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTickList;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel implements BlockGetter {
	public static final int FLOOR_TOP = 64;

	private final EntityTickList tickingEntities = new EntityTickList();
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();

	@Override
	public BlockState getBlockState(BlockPos pos) {
		BlockState set = blocks.get(pos);
		if (set != null) {
			return set;
		}
		// Unset blocks come from this fixed floor rather than from loaded chunks, as they would in
		// the game.
		return (pos.getY() < FLOOR_TOP ? Blocks.STONE : Blocks.AIR).defaultBlockState();
	}

	public void setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
	}

	public List<Entity> entitiesForRendering() {
		List<Entity> list = new ArrayList<>();
		tickingEntities.forEach(list::add);
		return list;
	}

	public List<Player> players() {
		List<Player> players = new ArrayList<>();
		tickingEntities.forEach(e -> {
			if (e instanceof Player p) {
				players.add(p);
			}
		});
		return players;
	}

	public void addEntity(Entity entity) {
		tickingEntities.add(entity);
	}

	public void removeEntity(Entity entity) {
		tickingEntities.remove(entity);
	}

	/** One game tick: every entity ticks, in tick order. */
	public void tick() {
		tickingEntities.forEach(entity -> {
			if (entity.isAlive()) {
				entity.tick();
			}
		});
	}

	/** Walks the blocks on the segment in order and returns the first block shape it enters (or a miss at the end). */
	public BlockHitResult clip(ClipContext context) {
		Vec3 from = context.getFrom();
		Vec3 to = context.getTo();
		Vec3 d = to.subtract(from);
		int x = (int) Math.floor(from.x);
		int y = (int) Math.floor(from.y);
		int z = (int) Math.floor(from.z);
		double tMaxX = boundary(from.x, d.x, x);
		double tMaxY = boundary(from.y, d.y, y);
		double tMaxZ = boundary(from.z, d.z, z);
		// Gives up after 4096 cells and reports a miss, whereas the game walks the whole segment.
		for (int guard = 0; guard < 4096; guard++) {
			BlockHitResult hit = hitInBlock(context, from, to, new BlockPos(x, y, z));
			if (hit != null) {
				return hit;
			}
			if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) {
				break;
			}
			if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
				x += (int) Math.signum(d.x);
				tMaxX += Math.abs(1.0 / d.x);
			} else if (tMaxY <= tMaxZ) {
				y += (int) Math.signum(d.y);
				tMaxY += Math.abs(1.0 / d.y);
			} else {
				z += (int) Math.signum(d.z);
				tMaxZ += Math.abs(1.0 / d.z);
			}
		}
		// A miss always faces UP here, whereas the game picks the face nearest to the reverse of
		// the travel direction.
		return new BlockHitResult(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z), true);
	}

	private static double boundary(double from, double d, int cell) {
		if (d > 0) {
			return (cell + 1 - from) / d;
		}
		return d < 0 ? (from - cell) / -d : Double.MAX_VALUE;
	}

	private BlockHitResult hitInBlock(ClipContext context, Vec3 from, Vec3 to, BlockPos pos) {
		BlockHitResult best = null;
		double bestDistance = Double.MAX_VALUE;
		// Only block shapes are tested and the context's fluid setting is ignored, unlike the
		// game, which also checks fluid shapes.
		for (AABB box : context.getBlockShape(getBlockState(pos), this, pos).toAabbs()) {
			AABB placed = box.move(new Vec3(pos.getX(), pos.getY(), pos.getZ()));
			var hit = placed.clip(from, to);
			if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestDistance) {
				bestDistance = from.distanceToSqr(hit.get());
				best = new BlockHitResult(hit.get(), face(placed, from, hit.get()), pos, false);
			}
		}
		return best;
	}

	/** The face of the box the segment entered through. */
	private static Direction face(AABB box, Vec3 from, Vec3 hit) {
		double eps = 1.0E-7;
		if (Math.abs(hit.y - box.maxY) < eps && from.y >= box.maxY) return Direction.UP;
		if (Math.abs(hit.y - box.minY) < eps && from.y <= box.minY) return Direction.DOWN;
		if (Math.abs(hit.x - box.minX) < eps && from.x <= box.minX) return Direction.WEST;
		if (Math.abs(hit.x - box.maxX) < eps && from.x >= box.maxX) return Direction.EAST;
		if (Math.abs(hit.z - box.minZ) < eps && from.z <= box.minZ) return Direction.NORTH;
		if (Math.abs(hit.z - box.maxZ) < eps && from.z >= box.maxZ) return Direction.SOUTH;
		return Direction.UP;
	}
}
