// Stand-in for Minecraft (intermediary): CommandSource, only its "suggest the candidates that match" helper.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
	static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String candidate : candidates) {
			if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
				builder.suggest(candidate);
			}
		}
		return builder.buildFuture();
	}
}
