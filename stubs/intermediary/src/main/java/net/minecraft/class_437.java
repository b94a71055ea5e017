// Stand-in for Minecraft (intermediary): Screen, with its widgets, mouse handling and Esc.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	protected final class_2561 field_22785;
	public int field_22789;
	public int field_22790;
	protected class_310 field_22787;
	protected class_327 field_22793;
	private final List<class_339> children = new ArrayList<>();
	private class_339 focused;
	private boolean dragging;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public class_2561 method_25440() {
		return field_22785;
	}

	/** Sets the size and builds the widgets again. */
	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		children.clear();
		focused = null;
		method_25426();
	}

	protected void method_25426() {
	}

	protected <T extends class_339> T method_37063(T widget) {
		children.add(widget);
		return widget;
	}

	public List<class_339> widgets() {
		return List.copyOf(children);
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
		for (class_339 widget : children) {
			widget.method_25394(context, mouseX, mouseY, delta);
		}
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		method_52752(context);
	}

	/** The dimmed background over the world. */
	public void method_52752(class_332 context) {
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_339 widget : List.copyOf(children)) {
			if (widget.method_25402(mouseX, mouseY, button)) {
				focused = widget;
				dragging = button == 0;
				return true;
			}
		}
		return false;
	}

	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	public boolean method_25406(double mouseX, double mouseY, int button) {
		dragging = false;
		return focused != null && focused.method_25406(mouseX, mouseY, button);
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Scrolling is ignored here; the game hands it to the widget under the mouse.
		return false;
	}

	/** Esc (key 256) closes the screen. */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Only Esc is handled, without the game's shouldCloseOnEsc check or focus navigation keys.
		if (keyCode == 256) {
			method_25419();
			return true;
		}
		return false;
	}
}
