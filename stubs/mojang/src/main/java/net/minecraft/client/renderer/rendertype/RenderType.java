// Stand-in for Minecraft (Mojang names): RenderType, the named way geometry is drawn.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
	@Override
	public String toString() {
		return name;
	}
}
