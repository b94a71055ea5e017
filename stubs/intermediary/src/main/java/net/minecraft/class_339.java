// Stand-in for Minecraft (intermediary): ClickableWidget, a rectangle with a label that takes mouse input.
package net.minecraft;

public abstract class class_339 {
	public boolean field_22763 = true;
	public boolean field_22764 = true;
	private int x;
	private int y;
	protected final int width;
	protected final int height;
	private class_2561 message;
	private boolean shownAtLastRender;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public class_2561 method_25369() {
		return message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public int method_46426() {
		return x;
	}

	public int method_46427() {
		return y;
	}

	public void method_46421(int x) {
		this.x = x;
	}

	public void method_46419(int y) {
		this.y = y;
	}

	public int method_25368() {
		return width;
	}

	public int method_25364() {
		return height;
	}

	public boolean method_25405(double mouseX, double mouseY) {
		return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/** Draws the widget; it counts as shown when its centre is inside the clip. */
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Unlike the game's widget, which draws itself and tracks hovering here, this stub draws
		// nothing and only records whether the centre is visible.
		shownAtLastRender = field_22764 && context.isVisible(x + width / 2.0, y + height / 2.0);
	}

	public boolean shownAtLastRender() {
		return shownAtLastRender;
	}

	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (!field_22763 || !field_22764 || button != 0 || !method_25405(mouseX, mouseY)) {
			return false;
		}
		// No click sound is played here, unlike the game.
		method_25348(mouseX, mouseY);
		return true;
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		if (!field_22763 || !field_22764 || button != 0) {
			return false;
		}
		method_25349(mouseX, mouseY, deltaX, deltaY);
		return true;
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		return button == 0;
	}

	public void method_25348(double mouseX, double mouseY) {
	}

	protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
	}
}
