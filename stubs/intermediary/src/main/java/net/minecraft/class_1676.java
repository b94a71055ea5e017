// Stand-in for Minecraft (intermediary): ProjectileEntity: an owner, the "left owner" flag and the hit test of one
// tick's movement against blocks and entities.
package net.minecraft;

public class class_1676 extends class_1297 {
	private boolean field_23740;
	private class_1297 owner;

	protected class_1676(class_1299<?> type, class_638 world) {
		super(type, world);
	}

	public class_1297 method_24921() {
		return owner;
	}

	public void method_7432(class_1297 owner) {
		this.owner = owner;
	}

	/** Launches from the shooter's eyes along its look, as a throw does. */
	public void shootFrom(class_1297 shooter, float yaw, float pitch, double speed) {
		method_7432(shooter);
		class_243 eye = shooter.method_33571();
		method_5814(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
		shooter.setRotation(yaw, pitch);
		method_18799(shooter.method_5828(1.0f).method_1021(speed));
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (!field_23740) {
			field_23740 = owner == null || !owner.method_5829().method_994(method_5829().method_18804(velocity).method_1014(1.0));
		}
	}

	protected boolean canHit(class_1297 entity) {
		if (entity == this || entity.method_7325() || entity.field_5960 || !entity.method_5863()) {
			return false;
		}
		return owner == null || field_23740 || !owner.method_5794(entity);
	}

	/** What the move from the position by the velocity hits first: a block, an entity (null), or nothing. */
	protected class_239 collide() {
		class_243 end = pos.method_1019(velocity);
		class_3965 block = world.method_17742(new class_3959(pos, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
		class_243 rayEnd = block.method_17783() == class_239.class_240.field_1333 ? end : block.method_17784();
		class_239 best = block.method_17783() == class_239.class_240.field_1333 ? null : block;
		double bestDistance = best == null ? Double.MAX_VALUE : pos.method_1025(block.method_17784());
		for (class_1297 entity : world.method_18112()) {
			if (!canHit(entity)) {
				continue;
			}
			var hit = entity.method_5829().method_1014(0.3).method_992(pos, rayEnd);
			if (hit.isPresent() && pos.method_1025(hit.get()) < bestDistance) {
				bestDistance = pos.method_1025(hit.get());
				best = new EntityHit(hit.get(), entity);
			}
		}
		return best;
	}

	public static final class EntityHit extends class_239 {
		public final class_1297 entity;

		EntityHit(class_243 pos, class_1297 entity) {
			super(pos);
			this.entity = entity;
		}

		@Override
		public class_240 method_17783() {
			return class_240.field_1331;
		}
	}
}
