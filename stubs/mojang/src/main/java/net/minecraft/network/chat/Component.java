// Stand-in for Minecraft (Mojang names): Component, a text made of styled parts.
package net.minecraft.network.chat;

import java.util.Optional;

import com.mojang.brigadier.Message;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
	/** Receives each part of a text with its resolved style; a non-empty result stops the walk. */
	@FunctionalInterface
	interface StyledContentConsumer<T> {
		Optional<T> accept(Style style, String text);
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text);
	}

	static MutableComponent empty() {
		return new MutableComponent("");
	}

	MutableComponent copy();

	/** Walks the parts in order, each style applied over the parent's. */
	<T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

	/** The characters in order, each with its resolved style. */
	default FormattedCharSequence getVisualOrderText() {
		return sink -> {
			int[] index = {0};
			return visit((style, text) -> {
				for (int codePoint : text.codePoints().toArray()) {
					if (!sink.accept(index[0]++, style, codePoint)) {
						return Optional.of(Boolean.FALSE);
					}
				}
				return Optional.empty();
			}, Style.EMPTY).isEmpty();
		};
	}
}
