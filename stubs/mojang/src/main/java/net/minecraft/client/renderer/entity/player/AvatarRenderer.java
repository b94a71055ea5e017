// Stand-in for Minecraft (Mojang names): AvatarRenderer; other visible players show their name (not with F1 on).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer extends EntityRenderer<Avatar, AvatarRenderState> {
	@Override
	public AvatarRenderState createRenderState() {
		return new AvatarRenderState();
	}

	@Override
	public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
		super.extractRenderState(avatar, state, partialTick);
		Minecraft minecraft = Minecraft.getInstance();
		state.id = avatar.getId();
		state.isCrouching = avatar.isCrouching();
		// Any other visible avatar shows its name, with no distance or team check, unlike the
		// game.
		boolean shown = !minecraft.options.hideGui && avatar != minecraft.player && !avatar.isInvisible();
		state.nameTag = shown ? avatar.getDisplayName() : null;
	}
}
