// Stand-in for Minecraft (Mojang names): Avatar, an entity drawn as a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Avatar extends Entity {
	protected Avatar(ClientLevel level, String typeName, float width, float height, UUID uuid) {
		super(level, typeName, width, height, uuid);
	}
}
