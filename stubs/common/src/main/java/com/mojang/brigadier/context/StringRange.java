// Stand-in for Mojang's Brigadier (com.mojang.brigadier): a start..end span of the input.
package com.mojang.brigadier.context;

/**
 * This stub lacks equals and hashCode, unlike Brigadier, so two spans with the same start and end
 * are not equal.
 */
public class StringRange {
	private final int start;
	private final int end;

	public StringRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public static StringRange at(int pos) {
		return new StringRange(pos, pos);
	}

	public static StringRange between(int start, int end) {
		return new StringRange(start, end);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String get(String string) {
		return string.substring(start, end);
	}

	public boolean isEmpty() {
		return start == end;
	}

	@Override
	public String toString() {
		return "StringRange{start=" + start + ", end=" + end + "}";
	}
}
