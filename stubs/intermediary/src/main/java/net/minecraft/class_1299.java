// Stand-in for Minecraft (intermediary): EntityType, with the id path and size of each entity kind.
package net.minecraft;

public final class class_1299<T extends class_1297> {
	public static final class_1299<class_1657> field_6097 = new class_1299<>("player", 0.6f, 1.8f);
	public static final class_1299<class_1684> field_6082 = new class_1299<>("ender_pearl", 0.25f, 0.25f);
	public static final class_1299<class_8956> field_47244 = new class_1299<>("wind_charge", 0.3125f, 0.3125f);
	public static final class_1299<class_9238> field_47243 = new class_1299<>("breeze_wind_charge", 0.3125f, 0.3125f);
	public static final class_1299<class_1297> field_6110 = new class_1299<>("end_crystal", 2.0f, 2.0f);

	final String path;
	final float width;
	final float height;

	private class_1299(String path, float width, float height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	/** "ender_pearl" becomes "Ender Pearl". */
	String displayName() {
		StringBuilder out = new StringBuilder();
		// Minecraft gets this name from the type's translation key; the stub builds English words
		// from the id path instead.
		for (String word : path.split("_")) {
			out.append(out.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return out.toString();
	}
}
