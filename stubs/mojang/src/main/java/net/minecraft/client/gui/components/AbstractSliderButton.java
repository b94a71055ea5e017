// Stand-in for Minecraft (Mojang names): AbstractSliderButton; clicking or dragging sets the value 0..1 from the mouse x.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The value here changes only by mouse click or drag, unlike Minecraft's slider, where the left
 * and right arrow keys also step the value while it is focused.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	public double value() {
		return value;
	}

	private void setValueFromMouse(double mouseX) {
		double old = value;
		value = Math.max(0.0, Math.min(1.0, (mouseX - (getX() + 4)) / (double) (width - 8)));
		if (old != value) {
			applyValue();
		}
		updateMessage();
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		setValueFromMouse(event.x());
	}

	@Override
	protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
		setValueFromMouse(event.x());
	}
}
