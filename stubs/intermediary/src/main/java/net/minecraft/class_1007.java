// Stand-in for Minecraft (intermediary): PlayerEntityRenderer; other visible players show their name.
package net.minecraft;

public class class_1007 extends class_897<class_742> {
	class_1007(class_898 dispatcher) {
		super(dispatcher);
	}

	@Override
	public void method_3936(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		// Minecraft's render also draws the player model; this stub draws only the name label, and
		// only when method_3921 allows it.
		method_4215(player, yaw, tickDelta, matrices, consumers, light);
	}

	public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
		if (method_3921(player)) {
			method_4213(player, player.method_5476(), matrices, consumers, light, tickDelta);
		}
	}

	@Override
	protected boolean method_3921(class_742 player) {
		class_310 client = class_310.method_1551();
		return !client.field_1690.field_1842 && player != client.field_1724 && !player.method_5756(client.field_1724);
	}

	protected void method_4213(class_742 player, class_2561 text, class_4587 matrices, class_4597 consumers, int light, float tickDelta) {
		method_3926(player, text, matrices, consumers, light, tickDelta);
	}
}
