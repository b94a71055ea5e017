// Stand-in for Minecraft (intermediary): FluidTags.
package net.minecraft;

public final class class_3486 {
	/**
	 * One fluid only; the game's water tag also has flowing water.
	 */
	public static final class_6862<class_3611> field_15517 = new class_6862<>(class_3611.WATER);
	public static final class_6862<class_3611> field_15518 = new class_6862<>(class_3611.LAVA);

	private class_3486() {
	}
}
