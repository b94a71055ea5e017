// Stand-in for Minecraft (intermediary): Identifier, a namespace:path pair.
package net.minecraft;

public record class_2960(String namespace, String path) {
	public String method_12832() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
