// Stand-in for Minecraft (Mojang names): RenderTypes, the render types in use.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
	private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

	private RenderTypes() {
	}

	/** Flat coloured quads. */
	public static RenderType debugQuads() {
		return DEBUG_QUADS;
	}
}
