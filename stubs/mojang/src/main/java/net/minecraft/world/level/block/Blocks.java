// Stand-in for Minecraft (Mojang names): Blocks, the block types the stand-in world knows.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.AABB;

public final class Blocks {
	private static final double PX = 1.0 / 16.0;

	public static final Block AIR = new Block("air", List.of(), Map.of());
	private static final List<AABB> CUBE = List.of(new AABB(0, 0, 0, 1, 1, 1));

	public static final Block STONE = new Block("stone", CUBE, Map.of());
	public static final Block WATER = new Block("water", List.of(), Map.of());
	/** Collides 1 px inside its full-cube outline. */
	public static final Block HONEY_BLOCK = new Block("honey_block", List.of(new AABB(PX, 0, PX, 1 - PX, 1 - PX, 1 - PX)), CUBE, Map.of());
	public static final Block BUBBLE_COLUMN = new BubbleColumnBlock();

	private Blocks() {
	}
}
