// Stand-in for Mojang's Brigadier (com.mojang.brigadier): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
	/**
	 * Brigadier also keeps literal and argument children in two extra maps, which its dispatcher
	 * uses to try a matching literal before any argument; this stub has only this one map.
	 */
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement;
	}

	public Command<S> getCommand() {
		return command;
	}

	public Predicate<S> getRequirement() {
		return requirement;
	}

	public Collection<CommandNode<S>> getChildren() {
		return Collections.unmodifiableCollection(children.values());
	}

	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	public void addChild(CommandNode<S> node) {
		if (node instanceof RootCommandNode) {
			throw new UnsupportedOperationException("Cannot add a root node as a child");
		}
		CommandNode<S> existing = children.get(node.getName());
		if (existing == null) {
			children.put(node.getName(), node);
			return;
		}
		if (node.getCommand() != null) {
			existing.command = node.getCommand();
		}
		for (CommandNode<S> child : node.getChildren()) {
			existing.addChild(child);
		}
	}

	public abstract String getName();

	public abstract String getUsageText();

	// Reads this node from the reader and records it (and its argument, if any) in the context.
	public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;

	public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;
}
