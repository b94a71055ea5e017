// Stand-in for Minecraft (Mojang names): BlockState, a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block block;
	private final Map<BooleanProperty, Boolean> values;

	public BlockState(Block block, Map<BooleanProperty, Boolean> values) {
		this.block = block;
		this.values = values;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public Boolean getValue(BooleanProperty property) {
		Boolean value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("No property " + property.name() + " on " + block);
		}
		return value;
	}

	/**
	 * Each call builds a new state object, unlike Minecraft, which hands back the one shared state
	 * for those values, so equal states here need not be the same object.
	 */
	public BlockState setValue(BooleanProperty property, boolean value) {
		getValue(property);
		Map<BooleanProperty, Boolean> copy = new HashMap<>(values);
		copy.put(property, value);
		return new BlockState(block, copy);
	}

	/** The outline. */
	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		return new VoxelShape(block.outline());
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return new VoxelShape(block.shape());
	}

	@Override
	public String toString() {
		return values.isEmpty() ? block.toString() : block + "" + values.values();
	}
}
