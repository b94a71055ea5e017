// Stand-in for Minecraft (Mojang names): EditBox, a line of typed text (here the chat line).
package net.minecraft.client.gui.components;

public class EditBox {
	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
