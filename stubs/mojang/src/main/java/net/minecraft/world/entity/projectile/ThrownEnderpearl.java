// Stand-in for Minecraft (Mojang names): ThrownEnderpearl: flies with gravity 0.03 and drag 0.99 (0.8 in water),
// gravity subtracted before drag, pushed by bubble columns, and removed when it lands.
package net.minecraft.world.entity.projectile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ThrownEnderpearl extends Projectile {
	public ThrownEnderpearl(ClientLevel level) {
		super(level, "Ender Pearl", 0.25f);
	}

	@Override
	public void tick() {
		super.tick();
		BlockPos at = BlockPos.containing(position.x, position.y, position.z);
		BlockState state = level.getBlockState(at);
		double drag = state.is(Blocks.WATER) || state.is(Blocks.BUBBLE_COLUMN) ? 0.8 : 0.99;
		if (state.is(Blocks.BUBBLE_COLUMN)) {
			double vy = state.getValue(BubbleColumnBlock.DRAG_DOWN) ? Math.max(-0.9, deltaMovement.y - 0.03) : Math.min(0.9, deltaMovement.y + 0.1);
			deltaMovement = new Vec3(deltaMovement.x, vy, deltaMovement.z);
		}
		if (collide() != null) {
			discard();
			return;
		}
		position = position.add(deltaMovement);
		deltaMovement = deltaMovement.add(0.0, -0.03, 0.0).scale(drag);
	}
}
