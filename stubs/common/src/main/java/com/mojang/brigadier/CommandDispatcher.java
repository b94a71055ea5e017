// Stand-in for Mojang's Brigadier (com.mojang.brigadier): holds the command tree, parses, runs and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
	private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

	private final RootCommandNode<S> root = new RootCommandNode<>();

	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> node = command.build();
		root.addChild(node);
		return node;
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	/**
	 * Unlike Brigadier, this stub handles no redirects, forks or result consumer; it runs just the
	 * one command found by parsing and returns that command's result.
	 */
	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		StringReader reader = parse.getReader();
		if (reader.canRead()) {
			if (parse.getExceptions().size() == 1) {
				throw parse.getExceptions().values().iterator().next();
			}
			if (parse.getContext().getNodes().isEmpty()) {
				throw UNKNOWN_COMMAND.createWithContext(reader);
			}
			throw UNKNOWN_ARGUMENT.createWithContext(reader);
		}
		CommandContext<S> context = parse.getContext().build(reader.getString());
		if (context.getCommand() == null) {
			throw UNKNOWN_COMMAND.createWithContext(reader);
		}
		return context.getCommand().run(context);
	}

	public ParseResults<S> parse(String command, S source) {
		return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, root, 0));
	}

	private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
		S source = contextSoFar.getSource();
		Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
		ParseResults<S> best = null;
		// Literals first; argument children are only tried when no literal matched.
		for (boolean literals : new boolean[] {true, false}) {
			for (CommandNode<S> child : node.getChildren()) {
				if (child instanceof LiteralCommandNode != literals || !child.canUse(source)) {
					continue;
				}
				StringReader reader = new StringReader(originalReader);
				CommandContextBuilder<S> context = contextSoFar.copy();
				try {
					child.parse(reader, context);
					if (reader.canRead() && reader.peek() != ' ') {
						throw EXPECTED_SEPARATOR.createWithContext(reader);
					}
				} catch (CommandSyntaxException e) {
					// Literal failures are dropped here, whereas Brigadier records every child's
					// error, so a failed literal never reaches the single-error rethrow in
					// execute.
					if (!literals) {
						errors.put(child, e);
					}
					continue;
				}
				context.withCommand(child.getCommand());
				ParseResults<S> result;
				// Unlike Brigadier, redirect targets are never followed; parsing only goes on into
				// the matched node's own children.
				if (reader.canRead(2)) {
					reader.skip();
					result = parseNodes(child, reader, context);
				} else {
					result = new ParseResults<>(context, reader, Map.of());
				}
				if (best == null || isBetter(result, best)) {
					best = result;
				}
			}
			if (best != null) {
				return best;
			}
		}
		return new ParseResults<>(contextSoFar, originalReader, errors);
	}

	/**
	 * When both results have finished, or neither has, this stub picks the one whose cursor went
	 * further, whereas Brigadier picks the result that has no errors.
	 */
	private static boolean isBetter(ParseResults<?> candidate, ParseResults<?> best) {
		boolean candidateDone = !candidate.getReader().canRead();
		boolean bestDone = !best.getReader().canRead();
		if (candidateDone != bestDone) {
			return candidateDone;
		}
		return candidate.getReader().getCursor() > best.getReader().getCursor();
	}

	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		return getCompletionSuggestions(parse, parse.getReader().getString().length());
	}

	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
		CommandContextBuilder<S> contextBuilder = parse.getContext();
		String fullInput = parse.getReader().getString();
		String truncatedInput = fullInput.substring(0, cursor);
		// The deepest node that ends before the cursor is the one whose children get asked.
		CommandNode<S> parent = contextBuilder.getRootNode();
		int start = contextBuilder.getRange().getStart();
		for (ParsedCommandNode<S> parsed : contextBuilder.getNodes()) {
			if (parsed.getRange().getEnd() >= cursor) {
				start = parsed.getRange().getStart();
				break;
			}
			parent = parsed.getNode();
			start = parsed.getRange().getEnd() + 1;
		}

		CommandContext<S> context = contextBuilder.build(truncatedInput);
		List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
		for (CommandNode<S> child : parent.getChildren()) {
			if (!child.canUse(context.getSource())) {
				continue;
			}
			try {
				futures.add(child.listSuggestions(context, new SuggestionsBuilder(truncatedInput, start)));
			} catch (CommandSyntaxException ignored) {
				// A provider that fails just offers nothing.
			}
		}
		return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(ignored -> {
			List<Suggestions> results = new ArrayList<>();
			for (CompletableFuture<Suggestions> future : futures) {
				results.add(future.join());
			}
			return Suggestions.merge(fullInput, results);
		});
	}
}
