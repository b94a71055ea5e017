// Stand-in for Minecraft (Mojang names): SimpleSoundInstance, a sound played as is (a UI sound needs no world).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) implements SoundInstance {
	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
		return new SimpleSoundInstance(sound, volume, pitch);
	}
}
