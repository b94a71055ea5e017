// Stand-in for Minecraft (intermediary): BooleanProperty.
package net.minecraft;

public class class_2746 extends class_2769<Boolean> {
	public class_2746(String name) {
		super(name);
	}
}
