// Stand-in for Mojang's Brigadier (com.mojang.brigadier): one completion and the span it replaces.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * Unlike Brigadier's Suggestion, this one carries no tooltip and has no equals or ordering of its
 * own.
 */
public class Suggestion {
	private final StringRange range;
	private final String text;

	public Suggestion(StringRange range, String text) {
		this.range = range;
		this.text = text;
	}

	public StringRange getRange() {
		return range;
	}

	public String getText() {
		return text;
	}

	public String apply(String input) {
		return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
	}

	@Override
	public String toString() {
		return "Suggestion{range=" + range + ", text='" + text + "'}";
	}
}
