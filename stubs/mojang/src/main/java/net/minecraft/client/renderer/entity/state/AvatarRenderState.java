// Stand-in for Minecraft (Mojang names): AvatarRenderState, the render state of a player.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends EntityRenderState {
	public int id;
	public boolean isCrouching;
}
