// Stand-in for Minecraft (Mojang names): FormattedCharSequence, styled characters handed to a sink in order.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
	/** False when the sink stopped early. */
	boolean accept(FormattedCharSink sink);
}
