// Stand-in for Minecraft (Mojang names): Window, only its scaled (GUI) size.
package com.mojang.blaze3d.platform;

public class Window {
	private final int width;
	private final int height;

	public Window(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getGuiScaledWidth() {
		return width;
	}

	public int getGuiScaledHeight() {
		return height;
	}
}
