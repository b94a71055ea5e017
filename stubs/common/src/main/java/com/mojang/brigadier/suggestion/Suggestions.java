// Stand-in for Mojang's Brigadier (com.mojang.brigadier): a sorted list of completions over one span.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * This stub lacks equals and hashCode, unlike Brigadier's Suggestions, so two results with the
 * same span and list are not equal.
 */
public class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

	private final StringRange range;
	private final List<Suggestion> suggestions;

	public Suggestions(StringRange range, List<Suggestion> suggestions) {
		this.range = range;
		this.suggestions = suggestions;
	}

	public StringRange getRange() {
		return range;
	}

	public List<Suggestion> getList() {
		return suggestions;
	}

	public boolean isEmpty() {
		return suggestions.isEmpty();
	}

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}

	public static Suggestions merge(String command, Collection<Suggestions> input) {
		if (input.isEmpty()) {
			return EMPTY;
		}
		if (input.size() == 1) {
			return input.iterator().next();
		}
		List<Suggestion> all = new ArrayList<>();
		for (Suggestions suggestions : input) {
			all.addAll(suggestions.getList());
		}
		return create(command, all);
	}

	public static Suggestions create(String command, Collection<Suggestion> suggestions) {
		if (suggestions.isEmpty()) {
			return EMPTY;
		}
		int start = Integer.MAX_VALUE;
		int end = Integer.MIN_VALUE;
		for (Suggestion suggestion : suggestions) {
			start = Math.min(start, suggestion.getRange().getStart());
			end = Math.max(end, suggestion.getRange().getEnd());
		}
		StringRange range = StringRange.between(start, end);
		// Widen every suggestion to the shared span, then keep the first of each text.
		Map<String, Suggestion> byText = new LinkedHashMap<>();
		for (Suggestion suggestion : suggestions) {
			StringRange own = suggestion.getRange();
			String text = command.substring(start, own.getStart()) + suggestion.getText() + command.substring(own.getEnd(), end);
			byText.putIfAbsent(text, new Suggestion(range, text));
		}
		List<Suggestion> sorted = new ArrayList<>(byText.values());
		sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
		return new Suggestions(range, sorted);
	}
}
