// Stand-in for Minecraft (Mojang names): SoundEvents, the sounds a player can pick for the landing sound.
package net.minecraft.sounds;

public final class SoundEvents {
	/**
	 * Only a few of the game's sound events are defined.
	 */
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("minecraft:entity.experience_orb.pickup");
	public static final SoundEvent NOTE_BLOCK_PLING = new SoundEvent("minecraft:block.note_block.pling");
	public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("minecraft:block.amethyst_block.chime");
	public static final SoundEvent BELL_BLOCK = new SoundEvent("minecraft:block.bell.use");
	public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent("minecraft:ui.button.click");
	public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent("minecraft:entity.enderman.teleport");
	public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("minecraft:entity.player.levelup");

	private SoundEvents() {
	}
}
