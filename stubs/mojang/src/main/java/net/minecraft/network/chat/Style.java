// Stand-in for Minecraft (Mojang names): Style, a text's colour and shadow colour (unset ones come from the parent).
package net.minecraft.network.chat;

public final class Style {
	public static final Style EMPTY = new Style(null, null);

	private final TextColor color;
	private final Integer shadowColor;

	private Style(TextColor color, Integer shadowColor) {
		this.color = color;
		this.shadowColor = shadowColor;
	}

	public TextColor getColor() {
		return color;
	}

	public Style withColor(TextColor color) {
		return new Style(color, shadowColor);
	}

	public Style withColor(int rgb) {
		return withColor(TextColor.fromRgb(rgb));
	}

	public Style withShadowColor(int argb) {
		return new Style(color, argb);
	}

	/** This style over the parent: what is unset here is taken from the parent. */
	public Style applyTo(Style parent) {
		return new Style(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor);
	}
}
