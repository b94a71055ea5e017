// Stand-in for Minecraft (intermediary): MinecraftClient: options, font, window, the world and local player, the open
// screen, the client command tree, ticks and the three kinds of drawing the console prints (HUD, screen, world frame).
package net.minecraft;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 {
	private static class_310 instance;

	public final class_315 field_1690;
	public final class_327 field_1772 = new class_327();
	public class_746 field_1724;
	public class_638 field_1687;
	public class_437 field_1755;
	private final class_1041 window = new class_1041(640, 360);
	private final class_898 entityRenderDispatcher = new class_898();
	private final PrintStream out;
	private class_634 networkHandler;
	private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
	/** The tree chat suggestions come from: the commands the player could use when the command tree arrived. */
	private CommandDispatcher<FabricClientCommandSource> suggestionTree = new CommandDispatcher<>();
	private final FabricClientCommandSource commandSource = () -> this;

	public class_310(Path gameDir, PrintStream out) {
		instance = this;
		this.out = out;
		ClientCommandRegistrationCallback.EVENT.clear();
		ClientTickEvents.END_CLIENT_TICK.clear();
		HudRenderCallback.EVENT.clear();
		this.field_1690 = new class_315(gameDir);
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_1041 method_22683() {
		return window;
	}

	public class_898 method_1561() {
		return entityRenderDispatcher;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) {
			screen.method_25423(this, window.width(), window.height());
			print("[screen] opened \"" + screen.method_25440().getString() + "\"");
		} else {
			print("[screen] closed");
		}
	}

	/** Enters a new world as "Player", standing on the floor at 0.5 64 0.5; the server sends its command tree. */
	public void joinWorld() {
		field_1687 = new class_638();
		field_1724 = new class_746(field_1687, "Player");
		field_1724.method_5814(0.5, class_1937.FLOOR_TOP, 0.5);
		field_1687.addEntity(field_1724);
		networkHandler = new class_634(this);
		networkHandler.method_11145(new class_2641());
	}

	void rebuildCommands() {
		commands = new CommandDispatcher<>();
		for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
			callback.register(commands, new class_7157());
		}
		suggestionTree = new CommandDispatcher<>();
		copyUsable(commands.getRoot(), suggestionTree.getRoot());
	}

	private void copyUsable(CommandNode<FabricClientCommandSource> from, CommandNode<FabricClientCommandSource> to) {
		for (CommandNode<FabricClientCommandSource> child : from.getChildren()) {
			if (child.canUse(commandSource)) {
				CommandNode<FabricClientCommandSource> copy = child instanceof ArgumentCommandNode<FabricClientCommandSource, ?> argument
						? new ArgumentCommandNode<>(argument.getName(), argument.getType(), child.getCommand(), source -> true, argument.getCustomSuggestions())
						: new LiteralCommandNode<>(child.getName(), child.getCommand(), source -> true);
				copyUsable(child, copy);
				to.addChild(copy);
			}
		}
	}

	/** One client tick: the world ticks, then the end-of-tick listeners run. */
	public void tick() {
		if (field_1687 != null) {
			field_1687.tick();
		}
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
	}

	/** A chat line starting with "/": run as a client command; errors are shown in chat. */
	public void sendCommand(String command) {
		try {
			commands.execute(command, commandSource);
		} catch (CommandSyntaxException e) {
			print("[chat] " + e.getMessage());
		}
	}

	public List<Suggestion> suggest(String command) {
		return suggestionTree.getCompletionSuggestions(suggestionTree.parse(command, commandSource)).join().getList();
	}

	/** What the chat shows when nothing can be suggested: the usage of each next node in the suggestion tree. */
	public List<String> usage(String command) {
		List<ParsedCommandNode<FabricClientCommandSource>> nodes = suggestionTree.parse(command, commandSource).getContext().getNodes();
		CommandNode<FabricClientCommandSource> last = nodes.isEmpty() ? suggestionTree.getRoot() : nodes.get(nodes.size() - 1).getNode();
		List<String> usage = new ArrayList<>();
		for (CommandNode<FabricClientCommandSource> child : last.getChildren()) {
			if (child.canUse(commandSource)) {
				usage.add(child.getUsageText());
			}
		}
		return usage;
	}

	public List<String> renderHud() {
		class_332 context = new class_332();
		for (HudRenderCallback callback : HudRenderCallback.EVENT.listeners()) {
			callback.onHudRender(context, new class_9779(0.0f));
		}
		return context.drawn();
	}

	public List<String> renderScreen() {
		class_332 context = new class_332();
		if (field_1755 != null) {
			field_1755.method_25394(context, -1, -1, 0.0f);
		}
		return context.drawn();
	}

	/** Renders every entity but the local player, seen from the local player's eyes. */
	public List<String> renderWorld() {
		List<String> drawn = new ArrayList<>();
		if (field_1687 == null || field_1724 == null) {
			return drawn;
		}
		entityRenderDispatcher.configure(field_1724);
		class_243 camera = entityRenderDispatcher.cameraPos();
		class_4587 matrices = new class_4587();
		for (class_1297 entity : field_1687.method_18112()) {
			if (entity == field_1724) {
				continue;
			}
			class_243 at = entity.method_19538().method_1020(camera);
			entityRenderDispatcher.method_3954(entity, at.field_1352, at.field_1351, at.field_1350, entity.method_5705(1.0f), 1.0f, matrices,
					drawn::add, 0xF000F0);
		}
		return drawn;
	}

	public void print(String line) {
		out.println(line);
	}

	/** The text without its formatting codes (a section sign and the character after it). */
	public static String plain(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
