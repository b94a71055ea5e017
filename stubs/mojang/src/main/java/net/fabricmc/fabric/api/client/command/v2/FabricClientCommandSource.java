// Stand-in for Fabric API (Mojang types): the source of a client command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

public interface FabricClientCommandSource {
	Minecraft getClient();
}
