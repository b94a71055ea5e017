// Stand-in for Minecraft (intermediary): SliderWidget; clicking or dragging sets the value 0..1 from the mouse x.
package net.minecraft;

/**
 * Only mouse click and drag change the value in this stub; the game's slider also responds to
 * arrow keys.
 */
public abstract class class_357 extends class_339 {
	protected double field_22753;

	public class_357(int x, int y, int width, int height, class_2561 message, double value) {
		super(x, y, width, height, message);
		this.field_22753 = value;
	}

	protected abstract void method_25346();

	protected abstract void method_25344();

	private void setValueFromMouse(double mouseX) {
		double old = field_22753;
		field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (method_46426() + 4)) / (double) (width - 8)));
		if (old != field_22753) {
			method_25344();
		}
		method_25346();
	}

	public double value() {
		return field_22753;
	}

	@Override
	public void method_25348(double mouseX, double mouseY) {
		setValueFromMouse(mouseX);
	}

	@Override
	protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
		setValueFromMouse(mouseX);
	}
}
