// Stand-in for Minecraft (intermediary): EntitiesDestroyS2CPacket, the ids of removed entities.
package net.minecraft;

public class class_2716 {
	public record IdList(int[] ids) {
		public int[] toIntArray() {
			return ids.clone();
		}
	}

	private final int[] ids;

	public class_2716(int... ids) {
		this.ids = ids.clone();
	}

	public IdList method_36548() {
		return new IdList(ids);
	}
}
