// Stand-in for Minecraft (Mojang names): FormattedCharSink, takes one styled character; false stops the sequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
	boolean accept(int index, Style style, int codePoint);
}
