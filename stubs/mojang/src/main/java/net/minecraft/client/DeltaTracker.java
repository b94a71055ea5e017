// Stand-in for Minecraft (Mojang names): DeltaTracker, the partial tick of the frame being drawn.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
	float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
