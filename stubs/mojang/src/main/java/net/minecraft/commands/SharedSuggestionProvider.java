// Stand-in for Minecraft (Mojang names): SharedSuggestionProvider, only its "suggest the candidates that match" helper.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
	static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String candidate : candidates) {
			if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
				builder.suggest(candidate);
			}
		}
		return builder.buildFuture();
	}
}
