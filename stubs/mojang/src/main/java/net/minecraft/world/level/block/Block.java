// Stand-in for Minecraft (Mojang names): Block, a block type with its collision shape and outline.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;

public class Block {
	private final String name;
	private final List<AABB> shape;
	private final List<AABB> outline;
	private final BlockState defaultState;

	public Block(String name, List<AABB> shape, Map<BooleanProperty, Boolean> defaults) {
		this(name, shape, shape, defaults);
	}

	public Block(String name, List<AABB> shape, List<AABB> outline, Map<BooleanProperty, Boolean> defaults) {
		this.name = name;
		this.shape = shape;
		this.outline = outline;
		this.defaultState = new BlockState(this, Map.copyOf(defaults));
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	/** Collision boxes inside the unit cube. */
	public List<AABB> shape() {
		return shape;
	}

	/** Outline boxes inside the unit cube. */
	public List<AABB> outline() {
		return outline;
	}

	@Override
	public String toString() {
		return name;
	}
}
