// Stand-in for Minecraft (Mojang names): BubbleColumnBlock, water that pulls down (DRAG_DOWN true) or pushes up.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class BubbleColumnBlock extends Block {
	public static final BooleanProperty DRAG_DOWN = new BooleanProperty("drag");

	BubbleColumnBlock() {
		super("bubble_column", List.of(), Map.of(DRAG_DOWN, true));
	}
}
