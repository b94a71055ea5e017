// Stand-in for Minecraft (Mojang names): Gui: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
	public final Hud hud;
	private final Minecraft minecraft;
	private Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.hud = new Hud(minecraft);
	}

	public Screen screen() {
		return screen;
	}

	/** Opens the screen (null closes any); an opened screen is laid out for the window. */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
			minecraft.print("[screen] opened \"" + screen.getTitle().getString() + "\"");
		} else {
			minecraft.print("[screen] closed");
		}
	}
}
