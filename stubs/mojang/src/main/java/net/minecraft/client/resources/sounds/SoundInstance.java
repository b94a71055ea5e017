// Stand-in for Minecraft (Mojang names): SoundInstance, one playing of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
	SoundEvent sound();

	float volume();

	float pitch();
}
