// Stand-in for Minecraft (Mojang names): EntityTickList, the client level's entities in tick order.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public class EntityTickList {
	private final List<Entity> entities = new ArrayList<>();

	public void add(Entity entity) {
		entities.add(entity);
	}

	public void remove(Entity entity) {
		entities.remove(entity);
	}

	/** Visits the entities in tick order; the action may add or remove entities. */
	public void forEach(Consumer<Entity> action) {
		List.copyOf(entities).forEach(action);
	}
}
