// Stand-in for Minecraft (intermediary): Heightmap, only its type enum.
package net.minecraft;

public final class class_2902 {
	public enum class_2903 {
		field_13197
	}

	private class_2902() {
	}
}
