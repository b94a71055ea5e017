// Stand-in for Minecraft (Mojang names): CommandSuggestions, the chat's list of completions for a typed "/" command.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import net.minecraft.client.Minecraft;

public class CommandSuggestions {
	private final Minecraft minecraft;
	private final EditBox input;

	public CommandSuggestions(Minecraft minecraft, EditBox input) {
		this.minecraft = minecraft;
		this.input = input;
	}

	/** The completions at the end of the chat line, in the order the chat lists them; ranges count the "/". */
	public List<Suggestion> listSuggestions() {
		String line = input.getValue();
		if (!line.startsWith("/")) {
			return List.of();
		}
		Suggestions found = minecraft.completions(line.substring(1));
		List<Suggestion> shifted = new ArrayList<>();
		for (Suggestion s : found.getList()) {
			shifted.add(new Suggestion(shift(s.getRange()), s.getText()));
		}
		return sortSuggestions(new Suggestions(shift(found.getRange()), shifted));
	}

	private static StringRange shift(StringRange range) {
		return StringRange.between(range.getStart() + 1, range.getEnd() + 1);
	}

	/** The list as shown: Brigadier's order (by text). */
	private List<Suggestion> sortSuggestions(Suggestions suggestions) {
		return new ArrayList<>(suggestions.getList());
	}
}
