// Stand-in for Minecraft (Mojang names): SoundEvent, a sound by its id.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
