// Stand-in for Minecraft (Mojang names): SoundManager; it prints each sound it plays.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	public void play(SoundInstance sound) {
		Minecraft.getInstance().print(String.format(Locale.ROOT, "[sound] %s volume %.2f pitch %.2f", sound.sound().location(), sound.volume(), sound.pitch()));
	}
}
