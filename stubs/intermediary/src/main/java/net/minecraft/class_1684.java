// Stand-in for Minecraft (intermediary): EnderPearlEntity: flies with gravity 0.03 and drag 0.99 (0.8 in water), slowed
// by cobweb and powder snow, pushed by bubble columns, and removed when it lands.
package net.minecraft;

public class class_1684 extends class_1676 {
	public class_1684(class_638 world) {
		super(class_1299.field_6082, world);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		class_2338 at = class_2338.method_49638(pos);
		class_2680 state = world.method_8320(at);
		double drag = world.method_8316(at).method_15767(class_3486.field_15517) ? 0.8 : 0.99;
		if (state.method_27852(class_2246.field_10343)) {
			drag = Math.min(drag, 0.25);
			velocity = velocity.method_18805(1.0, 0.5, 1.0);
		}
		if (state.method_27852(class_2246.field_27879)) {
			drag = Math.min(drag, 0.5);
		}
		if (state.method_27852(class_2246.field_10422)) {
			double vy = state.method_11654(class_2258.field_10680) ? Math.max(-0.9, velocity.field_1351 - 0.03) : Math.min(0.9, velocity.field_1351 + 0.1);
			velocity = new class_243(velocity.field_1352, vy, velocity.field_1350);
			drag = Math.min(drag, 0.8);
		}
		if (collide() != null) {
			world.serverRemove(this);
			return;
		}
		pos = pos.method_1019(velocity);
		velocity = velocity.method_1021(drag).method_1031(0.0, -0.03, 0.0);
	}
}
