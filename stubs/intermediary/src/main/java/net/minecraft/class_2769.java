// Stand-in for Minecraft (intermediary): Property, a named block-state property.
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
	private final String name;

	public class_2769(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}
}
