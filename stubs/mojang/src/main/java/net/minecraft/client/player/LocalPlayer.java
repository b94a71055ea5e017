// Stand-in for Minecraft (Mojang names): LocalPlayer, the player at this client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	public LocalPlayer(ClientLevel level, String name) {
		super(level, name);
	}

	/** A chat (or action bar) message to this player; the console prints it. */
	public void displayClientMessage(Component message, boolean overlay) {
		Minecraft.getInstance().print((overlay ? "[action bar] " : "[chat] ") + message.getString().replaceAll("\u00a7.", ""));
	}
}
