// Stand-in for Minecraft (Mojang names): LevelRenderState, what a frame draws: the camera and each entity's state.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class LevelRenderState {
	public CameraRenderState cameraRenderState = new CameraRenderState();
	public final List<EntityRenderState> entityRenderStates = new ArrayList<>();
}
