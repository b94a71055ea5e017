// Stand-in for Minecraft (Mojang names): BooleanProperty, a named on/off value of a block state.
package net.minecraft.world.level.block.state.properties;

public record BooleanProperty(String name) {
}
