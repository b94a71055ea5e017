// Stand-in for Minecraft (intermediary): Blocks, the block types the stand-in world knows.
package net.minecraft;

import java.util.List;

/**
 * Eight fixed-shape block types; the bubble column's default state lacks Minecraft's drag value.
 */
public final class class_2246 {
	private static final double PX = 1.0 / 16.0;

	public static final class_2248 field_10124 = new class_2248("air", List.of(), null);
	public static final class_2248 field_10340 = new class_2248("stone", List.of(new class_238(0, 0, 0, 1, 1, 1)), null);
	public static final class_2248 field_10382 = new class_2248("water", List.of(), class_3611.WATER);
	public static final class_2248 field_10164 = new class_2248("lava", List.of(), class_3611.LAVA);
	public static final class_2248 field_21211 = new class_2248("honey_block", List.of(new class_238(PX, 0, PX, 1 - PX, 1 - PX, 1 - PX)), null);
	public static final class_2248 field_10422 = new class_2258("bubble_column");
	public static final class_2248 field_10343 = new class_2248("cobweb", List.of(), null);
	public static final class_2248 field_27879 = new class_2248("powder_snow", List.of(), null);

	private class_2246() {
	}
}
