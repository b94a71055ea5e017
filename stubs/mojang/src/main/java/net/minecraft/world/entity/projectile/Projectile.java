// Stand-in for Minecraft (Mojang names): Projectile: an owner, the "left owner" flag and the hit test of one tick's
// movement against blocks and entities.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private boolean leftOwner;
	private Entity owner;

	protected Projectile(ClientLevel level, String typeName, float size) {
		super(level, typeName, size, size, null);
	}

	public Entity getOwner() {
		return owner;
	}

	public void setOwner(Entity owner) {
		this.owner = owner;
	}

	/** Launches from the shooter's eyes along the given look, as a throw does. */
	public void shootFrom(Entity shooter, float yRot, float xRot, double speed) {
		setOwner(shooter);
		shooter.setRot(yRot, xRot);
		Vec3 eye = shooter.getEyePosition();
		setPos(eye.x, eye.y - 0.1, eye.z);
		setDeltaMovement(shooter.getLookAngle().scale(speed));
	}

	@Override
	public void tick() {
		super.tick();
		if (!leftOwner) {
			leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(deltaMovement).inflate(1.0));
		}
	}

	protected boolean canHitEntity(Entity entity) {
		if (entity == this || !entity.isPickable() || !entity.isAlive()) {
			return false;
		}
		return owner == null || leftOwner || owner != entity;
	}

	/** What this tick's move hits first: a block, an entity, or nothing (null). */
	protected HitResult collide() {
		Vec3 end = position.add(deltaMovement);
		BlockHitResult block = level.clip(new ClipContext(position, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		boolean missed = block.getType() == HitResult.Type.MISS;
		HitResult best = missed ? null : block;
		Vec3 rayEnd = missed ? end : block.getLocation();
		double bestDistance = missed ? Double.MAX_VALUE : position.distanceToSqr(rayEnd);
		for (Entity entity : level.entitiesForRendering()) {
			if (canHitEntity(entity)) {
				Optional<Vec3> hit = entity.getBoundingBox().inflate(0.3).clip(position, rayEnd);
				if (hit.isPresent() && position.distanceToSqr(hit.get()) < bestDistance) {
					bestDistance = position.distanceToSqr(hit.get());
					best = new EntityHitResult(entity, hit.get());
				}
			}
		}
		return best;
	}
}
