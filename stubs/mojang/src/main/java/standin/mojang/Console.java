// The stand-in game's console (Mojang names): starts the client and the mods' entrypoints, joins a world and turns each
// typed line into what a player would do. See the README for the lines.
package standin.mojang;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.state.BlockState;
import standin.console.LineReader;
import standin.loader.Mods;

public final class Console {
	private final Minecraft client;

	public Console(PrintStream out) {
		client = new Minecraft(FabricLoader.getInstance().getGameDir(), out);
		Mods.entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		Mods.entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		client.joinWorld();
		out.println("joined the world as Player at 0.5 64 0.5 (stone below y 64)");
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(System.out);
		LineReader.run(System.in, System.out, console::line);
	}

	public Minecraft client() {
		return client;
	}

	/** Does what the line says, then lets a frame pass (the open screen and the HUD are drawn unseen). */
	public void line(String line) {
		String[] w = line.trim().split("\\s+");
		switch (line.startsWith("/") ? "/" : w[0]) {
			case "/" -> client.sendCommand(line.strip().substring(1));
			case "tab" -> tab(line.substring(3).stripLeading());
			case "tick" -> {
				// Ticks run only when a line asks for them, unlike Minecraft, whose client ticks
				// twenty times a second by itself.
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				for (int i = 0; i < n; i++) {
					client.tick();
				}
			}
			case "throw" -> throwPearl(client.player, w, 1);
			case "player" -> player(w);
			case "throwas" -> throwPearl(findPlayer(w[1]), w, 2);
			case "block" -> block(w);
			case "tp" -> client.player.setPos(d(w[1]), d(w[2]), d(w[3]));
			case "look" -> client.player.setRot(f(w[1]), f(w[2]));
			case "entities" -> entities();
			case "hud" -> print("hud", client.renderHud());
			case "frame" -> print("frame", client.renderWorld());
			case "screen" -> screen();
			case "modmenu" -> modMenu();
			case "click" -> click(line.substring(5).trim());
			case "drag" -> drag(d(w[1]), d(w[2]), d(w[3]), d(w[4]), w.length > 5 && w[5].equals("right") ? 1 : 0);
			case "scroll" -> requireScreen().mouseScrolled(d(w[1]), d(w[2]), 0, d(w[3]));
			case "key" -> key(w[1]);
			case "options" -> options(w);
			default -> client.print("unknown line: " + line + " (see the README for the console's lines)");
		}
		// One frame is drawn after each line, where Minecraft redraws continuously.
		if (client.gui.screen() != null) {
			client.renderScreen();
		}
		client.renderHud();
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	private void print(String what, List<String> drawn) {
		client.print(what + ": " + (drawn.isEmpty() ? "nothing drawn" : drawn.size() + " drawn"));
		drawn.forEach(s -> client.print("  " + s));
	}

	/** What the chat's suggestion list shows for the typed line. */
	private void tab(String typed) {
		if (!typed.startsWith("/")) {
			client.print("tab wants a chat command starting with /");
			return;
		}
		EditBox chat = new EditBox();
		chat.setValue(typed);
		List<Suggestion> list = new CommandSuggestions(client, chat).listSuggestions();
		StringBuilder out = new StringBuilder("suggestions:");
		for (Suggestion s : list) {
			out.append(" [").append(s.getText()).append("]");
		}
		client.print(list.isEmpty() ? "suggestions: none" : out.toString());
	}

	private Player findPlayer(String name) {
		for (Player p : client.level.players()) {
			if (p.getName().getString().equals(name)) {
				return p;
			}
		}
		throw new IllegalArgumentException("no player " + name);
	}

	/** "player NAME x y z [invisible] [sneaking]": another player appears or moves. */
	private void player(String[] w) {
		Player p;
		try {
			p = findPlayer(w[1]);
		} catch (IllegalArgumentException e) {
			p = new Player(client.level, w[1]);
			client.level.addEntity(p);
		}
		p.setPos(d(w[2]), d(w[3]), d(w[4]));
		List<String> flags = List.of(w).subList(5, w.length);
		p.setInvisible(flags.contains("invisible"));
		p.setCrouching(flags.contains("sneaking"));
		client.print("player " + w[1] + " #" + p.getId() + " at " + p.position() + (p.isInvisible() ? " (invisible)" : "")
				+ (p.isCrouching() ? " (sneaking)" : ""));
	}

	/** A pearl thrown at 1.5 blocks a tick from the thrower's eyes; yaw and pitch default to where it looks. */
	private void throwPearl(Player thrower, String[] w, int at) {
		float yaw = w.length > at + 1 ? f(w[at]) : thrower.getYRot();
		float pitch = w.length > at + 1 ? f(w[at + 1]) : thrower.getXRot();
		ThrownEnderpearl pearl = new ThrownEnderpearl(client.level);
		pearl.shootFrom(thrower, yaw, pitch, 1.5);
		client.level.addEntity(pearl);
		client.print(thrower.getName().getString() + " threw ender pearl #" + pearl.getId() + " from " + pearl.position()
				+ " at " + pearl.getDeltaMovement());
	}

	private void block(String[] w) {
		BlockState state = switch (w[4]) {
			case "air" -> Blocks.AIR.defaultBlockState();
			case "stone" -> Blocks.STONE.defaultBlockState();
			case "water" -> Blocks.WATER.defaultBlockState();
			case "honey_block" -> Blocks.HONEY_BLOCK.defaultBlockState();
			case "bubble_column_up" -> Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(BubbleColumnBlock.DRAG_DOWN, false);
			case "bubble_column_down" -> Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(BubbleColumnBlock.DRAG_DOWN, true);
			default -> throw new IllegalArgumentException("unknown block " + w[4]);
		};
		BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		client.level.setBlock(pos, state);
		client.print("block " + pos + " is " + state);
	}

	private void entities() {
		for (Entity e : client.level.entitiesForRendering()) {
			String owner = e instanceof Projectile p && p.getOwner() != null ? " owner #" + p.getOwner().getId() : "";
			client.print(e + " at " + e.position() + " velocity " + e.getDeltaMovement() + " age " + e.tickCount + owner);
		}
	}

	private void modMenu() {
		Screen modList = new Screen(Component.literal("Mods")) {
		};
		client.gui.setScreen(modList);
		// Each mod's config screen replaces the last one in turn, with the blank list as parent,
		// so only the last stays open. Mod Menu instead lists the mods and opens one config screen
		// when one is picked.
		for (ModMenuApi api : Mods.entrypoints("modmenu", ModMenuApi.class)) {
			client.gui.setScreen(api.getModConfigScreenFactory().create(modList));
		}
	}

	private void screen() {
		Screen screen = requireScreen();
		List<String> drawn = client.renderScreen();
		client.print("screen \"" + screen.getTitle().getString() + "\" " + screen.width + "x" + screen.height);
		for (AbstractWidget w : screen.widgets()) {
			client.print(String.format(Locale.ROOT, "  %s \"%s\" at %d,%d %dx%d%s%s%s", w instanceof AbstractSliderButton ? "slider" : "button",
					w.getMessage().getString(), w.getX(), w.getY(), w.getWidth(), w.getHeight(),
					w instanceof AbstractSliderButton s ? String.format(Locale.ROOT, " value %.3f", s.value()) : "",
					w.active ? "" : " inactive", !w.visible ? " hidden" : w.shownAtLastRender() ? "" : " clipped"));
		}
		drawn.forEach(s -> client.print("  " + s));
	}

	private Screen requireScreen() {
		if (client.gui.screen() == null) {
			throw new IllegalStateException("no screen open");
		}
		return client.gui.screen();
	}

	/** "click x y" clicks there; "click LABEL" clicks the middle of the widget with that label (exact, else prefix). */
	private void click(String what) {
		Screen screen = requireScreen();
		String[] xy = what.split("\\s+");
		if (xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+")) {
			mouse(screen, d(xy[0]), d(xy[1]));
			return;
		}
		AbstractWidget target = null;
		for (AbstractWidget w : screen.widgets()) {
			String label = w.getMessage().getString();
			if (label.equalsIgnoreCase(what)) {
				target = w;
				break;
			}
			if (target == null && label.toLowerCase(Locale.ROOT).startsWith(what.toLowerCase(Locale.ROOT))) {
				target = w;
			}
		}
		if (target == null) {
			client.print("no widget labelled " + what);
			return;
		}
		mouse(screen, target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0);
	}

	private void mouse(Screen screen, double x, double y) {
		// The second argument always reports a single click, never a double click.
		screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
		screen.mouseReleased(new MouseButtonEvent(x, y, 0));
	}

	private void drag(double x1, double y1, double x2, double y2, int button) {
		Screen screen = requireScreen();
		screen.mouseClicked(new MouseButtonEvent(x1, y1, button), false);
		// A single drag event covers the whole move, where Minecraft sends one for each mouse
		// movement, with small deltas.
		screen.mouseDragged(new MouseButtonEvent(x2, y2, button), x2 - x1, y2 - y1);
		screen.mouseReleased(new MouseButtonEvent(x2, y2, button));
	}

	private void key(String key) {
		if (!key.equals("esc")) {
			throw new IllegalArgumentException("only esc is known");
		}
		requireScreen().keyPressed(256);
	}

	private void options(String[] w) {
		if (w.length == 3) {
			switch (w[1]) {
				case "hud_hidden" -> client.options.hideGui = Boolean.parseBoolean(w[2]);
				case "text_background_opacity" -> client.options.textBackgroundOpacity().set(d(w[2]));
				default -> throw new IllegalArgumentException("options hud_hidden|text_background_opacity VALUE");
			}
		}
		client.print("options: hud_hidden " + client.options.hideGui + ", text_background_opacity " + client.options.textBackgroundOpacity().get());
	}
}
