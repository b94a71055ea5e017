// Stand-in for Minecraft (intermediary): ClientPlayNetworkHandler, the client side of the packets the mod listens to.
package net.minecraft;

public class class_634 {
	private final class_310 client;

	public class_634(class_310 client) {
		this.client = client;
	}

	/** A command tree arrives: the client commands are registered again on a new tree. */
	public void method_11145(class_2641 packet) {
		client.rebuildCommands();
	}

	public void method_11095(class_2716 packet) {
		for (int id : packet.method_36548().toIntArray()) {
			client.field_1687.removeEntity(id);
		}
	}

	public void method_11132(class_2743 packet) {
		class_1297 entity = client.field_1687.method_8469(packet.method_11818());
		if (entity != null) {
			entity.method_18799(new class_243(packet.method_11815(), packet.method_11816(), packet.method_11819()));
		}
	}
}
