// Stand-in for Minecraft (intermediary): AbstractWindChargeEntity: flies straight and bursts on the first block or
// entity it meets, pushing entities within twice its power away from the burst.
package net.minecraft;

public abstract class class_9236 extends class_1676 {
	protected class_9236(class_1299<?> type, class_638 world) {
		super(type, world);
	}

	protected abstract float power();

	protected float knockbackFactor() {
		return 1.0f;
	}

	@Override
	protected boolean canHit(class_1297 entity) {
		return !(entity instanceof class_9236) && entity.method_5864() != class_1299.field_6110 && super.canHit(entity);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		class_239 hit = collide();
		if (hit == null) {
			pos = pos.method_1019(velocity);
			return;
		}
		class_243 burst = hit instanceof class_3965 block
				? block.method_17784().method_1019(class_243.method_24954(block.method_17780().method_10163()).method_1021(0.25))
				: pos;
		double radius = power() * 2.0;
		for (class_1297 entity : world.method_18112()) {
			double distance = entity.method_19538().method_1022(burst) / radius;
			if (entity == this || entity.method_7325() || distance > 1.0) {
				continue;
			}
			class_243 push = entity.method_33571().method_1020(burst).method_1029().method_1021((1.0 - distance) * knockbackFactor());
			world.serverVelocity(entity, entity.method_18798().method_1019(push));
		}
		world.serverRemove(this);
	}
}
