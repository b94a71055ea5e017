/*
 * Reorders command suggestions after vanilla sorts them, but only when SettingsKeys treats the
 * input before the suggestion range as a settings section. The result list is then ordered by
 * SettingsKeys.getSuggestionRank. All other input keeps the vanilla order.
 */
package net.fenlano.pearleta.mixin.client;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.fenlano.pearleta.SettingsKeys;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CommandSuggestions.class, remap = false)
public abstract class SettingsCommandSuggestionsMixin {
	@Shadow
	@Final
	private EditBox input;

	@Inject(method = "sortSuggestions(Lcom/mojang/brigadier/suggestion/Suggestions;)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
	private void pearlEta$orderSettings(Suggestions suggestions, CallbackInfoReturnable<List<Suggestion>> info) {
		String input = this.input.getValue();
		int start = suggestions.getRange().getStart();
		// The range start is checked before substring, which would throw for a start such as 5 on
		// the three-character input "abc".
		if (start < 0 || start > input.length() || !SettingsKeys.isSettingsSection(input.substring(0, start))) {
			return;
		}

		List<Suggestion> ordered = new ArrayList<>(info.getReturnValue());
		// List.sort is stable, so suggestions with equal ranks keep the vanilla order.
		ordered.sort(Comparator.comparingInt(suggestion -> SettingsKeys.getSuggestionRank(suggestion.getText())));
		// Replacing the return value needs cancellable = true on the injection.
		info.setReturnValue(ordered);
	}
}
