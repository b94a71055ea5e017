// Stand-in for Minecraft (intermediary): ClientWorld: the entities in tick order, the players, and the ticking of
// both. Removals and pushes go through the network handler, as the server's packets would.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
	private final class_5574 field_27733 = new class_5574();

	public Iterable<class_1297> method_18112() {
		return List.copyOf(field_27733.entities);
	}

	public List<class_742> method_18456() {
		List<class_742> players = new ArrayList<>();
		for (class_1297 entity : field_27733.entities) {
			if (entity instanceof class_742 player) {
				players.add(player);
			}
		}
		return players;
	}

	public class_1297 method_8469(int id) {
		for (class_1297 entity : field_27733.entities) {
			if (entity.method_5628() == id) {
				return entity;
			}
		}
		return null;
	}

	public void addEntity(class_1297 entity) {
		field_27733.entities.add(entity);
	}

	public void removeEntity(int id) {
		class_1297 entity = method_8469(id);
		if (entity != null) {
			entity.method_31472();
			field_27733.entities.remove(entity);
		}
	}

	/** One game tick: the time goes on and every entity ticks, in list order. */
	public void tick() {
		time++;
		for (class_1297 entity : method_18112()) {
			if (entity.method_5805()) {
				entity.method_5773();
			}
		}
	}

	void serverRemove(class_1297 entity) {
		entity.method_31472();
		class_310.method_1551().method_1562().method_11095(new class_2716(entity.method_5628()));
	}

	void serverVelocity(class_1297 entity, class_243 velocity) {
		class_310.method_1551().method_1562().method_11132(new class_2743(entity.method_5628(), velocity));
	}
}
