// Stand-in for Minecraft (Mojang names): the HUD part of the Gui; hidden while F1 is on.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Hud {
	private final Minecraft minecraft;

	Hud(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public boolean isHidden() {
		return minecraft.options.hideGui;
	}
}
