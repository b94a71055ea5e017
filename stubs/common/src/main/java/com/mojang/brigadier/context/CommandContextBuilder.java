// Stand-in for Mojang's Brigadier (com.mojang.brigadier): collects nodes and arguments while parsing.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
	private final S source;
	private final CommandNode<S> rootNode;
	private final int start;
	private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
	private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
	private Command<S> command;

	/**
	 * Unlike Brigadier, whose constructor also takes the dispatcher, this stub takes no
	 * dispatcher.
	 */
	public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
		this.source = source;
		this.rootNode = rootNode;
		this.start = start;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, start);
		copy.arguments.putAll(arguments);
		copy.nodes.addAll(nodes);
		copy.command = command;
		return copy;
	}

	public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
		nodes.add(new ParsedCommandNode<>(node, range));
		return this;
	}

	public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
		arguments.put(name, argument);
		return this;
	}

	public CommandContextBuilder<S> withCommand(Command<S> command) {
		this.command = command;
		return this;
	}

	public S getSource() {
		return source;
	}

	public CommandNode<S> getRootNode() {
		return rootNode;
	}

	public List<ParsedCommandNode<S>> getNodes() {
		return nodes;
	}

	public Command<S> getCommand() {
		return command;
	}

	public StringRange getRange() {
		if (nodes.isEmpty()) {
			return StringRange.at(start);
		}
		return StringRange.between(start, nodes.get(nodes.size() - 1).getRange().getEnd());
	}

	public CommandContext<S> build(String input) {
		return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, List.copyOf(nodes), getRange());
	}
}
