// Stand-in for Minecraft (Mojang names): AbstractWidget, a rectangle with a label that takes mouse input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A click here goes straight to onClick with no click sound, unlike Minecraft's widgets, which
 * play one first. Drawing here draws nothing and only records whether the centre lies inside the
 * clip and the widget is visible, while the real widget draws itself and tracks hovering.
 */
public abstract class AbstractWidget {
	public boolean active = true;
	public boolean visible = true;
	private int x;
	private int y;
	protected final int width;
	protected final int height;
	private Component message;
	private boolean shownAtLastRender;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	/** Draws the widget; it counts as shown when its centre is inside the clip. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		shownAtLastRender = visible && graphics.isVisible(x + width / 2.0, y + height / 2.0);
	}

	public boolean shownAtLastRender() {
		return shownAtLastRender;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || !visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
			return false;
		}
		onClick(event, doubleClick);
		return true;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (!active || !visible || event.button() != 0) {
			return false;
		}
		onDrag(event, dragX, dragY);
		return true;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		return event.button() == 0;
	}

	public void onClick(MouseButtonEvent event, boolean doubleClick) {
	}

	protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
	}
}
