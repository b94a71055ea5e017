// Stand-in for Minecraft (Mojang names): Player, a named player (its uuid comes from its name, as offline).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;

public class Player extends Avatar {
	private final String name;

	public Player(ClientLevel level, String name) {
		super(level, "Player", 0.6f, 1.8f, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		this.name = name;
	}

	@Override
	public Component getName() {
		return Component.literal(name);
	}

	@Override
	public float getEyeHeight() {
		return 1.62f;
	}

	@Override
	public boolean isPickable() {
		return true;
	}
}
