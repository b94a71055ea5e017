// Stand-in for Minecraft (intermediary): FluidState, the fluid in one block.
package net.minecraft;

public class class_3610 {
	private final class_3611 fluid;

	public class_3610(class_3611 fluid) {
		this.fluid = fluid == null ? class_3611.EMPTY : fluid;
	}

	public boolean method_15767(class_6862<class_3611> tag) {
		return tag.member() == fluid;
	}
}
