// Stand-in for Minecraft (intermediary): BubbleColumnBlock; DRAG true pulls down, false pushes up.
package net.minecraft;

import java.util.List;

public class class_2258 extends class_2248 {
	public static final class_2746 field_10680 = new class_2746("drag");

	public class_2258(String name) {
		super(name, List.of(), class_3611.WATER);
	}
}
