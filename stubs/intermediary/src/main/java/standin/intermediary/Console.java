// The stand-in game's console (intermediary names): starts the client and the mods' entrypoints, joins a world and
// turns each typed line into what a player would do. See the README for the lines.
package standin.intermediary;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1684;
import net.minecraft.class_2246;
import net.minecraft.class_2258;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2641;
import net.minecraft.class_2680;
import net.minecraft.class_2716;
import net.minecraft.class_2743;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_742;
import net.minecraft.class_8956;
import net.minecraft.class_9236;
import net.minecraft.class_9238;
import standin.console.LineReader;
import standin.loader.Mods;

/**
 * Builds the client, runs the mods' main and then client entrypoints, joins the world, and then
 * turns each console line into client, world, screen or packet-handler calls. Every line ends by
 * rendering the open screen and the HUD.
 */
public final class Console {
	private final class_310 client;

	public Console(PrintStream out) {
		Path gameDir = FabricLoader.getInstance().getGameDir();
		client = new class_310(gameDir, out);
		// Main entrypoints run before client ones, and both run before the world is joined, so
		// mods register their hooks first.
		Mods.entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		Mods.entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		client.joinWorld();
		out.println("joined the world as Player at 0.5 64 0.5 (stone below y 64)");
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(System.out);
		LineReader.run(System.in, System.out, console::line);
	}

	public class_310 client() {
		return client;
	}

	/** Does what the line says, then lets a frame pass (the open screen and the HUD are drawn unseen). */
	public void line(String line) {
		String[] w = line.trim().split("\\s+");
		// A line that starts with a slash is a chat command; otherwise the first word picks the
		// action. Missing or malformed arguments throw out of this method.
		switch (line.startsWith("/") ? "/" : w[0]) {
			case "/" -> client.sendCommand(line.strip().substring(1));
			case "tab" -> tab(line.substring(3).stripLeading());
			case "tick" -> {
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				for (int i = 0; i < n; i++) {
					client.tick();
				}
			}
			case "throw" -> throwPearl(client.field_1724, w, 1);
			case "player" -> player(w);
			case "throwas" -> throwPearl(findPlayer(w[1]), w, 2);
			case "wind" -> wind(w);
			case "block" -> block(w);
			case "tp" -> client.field_1724.method_5814(d(w[1]), d(w[2]), d(w[3]));
			case "look" -> client.field_1724.setRotation(f(w[1]), f(w[2]));
			case "entities" -> entities();
			case "hud" -> print("hud", client.renderHud());
			case "frame" -> print("frame", client.renderWorld());
			case "screen" -> screen();
			case "modmenu" -> modMenu();
			case "click" -> click(line.substring(5).trim());
			case "drag" -> drag(d(w[1]), d(w[2]), d(w[3]), d(w[4]));
			case "scroll" -> scroll(d(w[1]), d(w[2]), d(w[3]));
			case "key" -> key(w[1]);
			case "packet" -> packet(w);
			case "options" -> options(w);
			default -> client.print("unknown line: " + line + " (see the README for the console's lines)");
		}
		if (client.field_1755 != null) {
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

	private void tab(String typed) {
		if (!typed.startsWith("/")) {
			client.print("tab wants a chat command starting with /");
			return;
		}
		List<Suggestion> list = client.suggest(typed.substring(1));
		StringBuilder out = new StringBuilder("suggestions:");
		for (Suggestion s : list) {
			out.append(" [").append(s.getText()).append("]");
		}
		client.print(list.isEmpty() ? "suggestions: none; usage: " + String.join(" ", client.usage(typed.substring(1))) : out.toString());
	}

	private class_742 findPlayer(String name) {
		for (class_742 p : client.field_1687.method_18456()) {
			if (p.method_5477().getString().equals(name)) {
				return p;
			}
		}
		throw new IllegalArgumentException("no player " + name);
	}

	private void player(String[] w) {
		class_742 p;
		try {
			// A known name moves that player instead of adding a second entity with the same name.
			p = findPlayer(w[1]);
		} catch (IllegalArgumentException e) {
			p = new class_742(client.field_1687, w[1]);
			client.field_1687.addEntity(p);
		}
		p.method_5814(d(w[2]), d(w[3]), d(w[4]));
		p.method_5648(w.length > 5 && w[5].equals("invisible"));
		client.print("player " + w[1] + " #" + p.method_5628() + " at " + p.method_19538() + (p.method_5767() ? " (invisible)" : ""));
	}

	/** A pearl thrown at 1.5 blocks a tick from the thrower's eyes; yaw and pitch default to where it looks. */
	private void throwPearl(class_742 thrower, String[] w, int at) {
		// The angles come from the line only when both are given; with one extra word, both fall
		// back to where the thrower is looking.
		float yaw = w.length > at + 1 ? f(w[at]) : thrower.method_5705(1.0f);
		float pitch = w.length > at + 1 ? f(w[at + 1]) : thrower.method_36455();
		class_1684 pearl = new class_1684(client.field_1687);
		pearl.shootFrom(thrower, yaw, pitch, 1.5);
		client.field_1687.addEntity(pearl);
		client.print(thrower.method_5477().getString() + " threw ender pearl #" + pearl.method_5628() + " from " + pearl.method_19538()
				+ " at " + pearl.method_18798());
	}

	private void wind(String[] w) {
		class_9236 charge = w.length > 7 && w[7].equals("breeze") ? new class_9238(client.field_1687) : new class_8956(client.field_1687);
		charge.method_5814(d(w[1]), d(w[2]), d(w[3]));
		charge.method_18799(new class_243(d(w[4]), d(w[5]), d(w[6])));
		client.field_1687.addEntity(charge);
		client.print("wind charge #" + charge.method_5628() + " at " + charge.method_19538());
	}

	private void block(String[] w) {
		class_2680 state = switch (w[4]) {
			case "air" -> class_2246.field_10124.method_9564();
			case "stone" -> class_2246.field_10340.method_9564();
			case "water" -> class_2246.field_10382.method_9564();
			case "honey_block" -> class_2246.field_21211.method_9564();
			case "cobweb" -> class_2246.field_10343.method_9564();
			case "powder_snow" -> class_2246.field_27879.method_9564();
			case "bubble_column_up" -> class_2246.field_10422.method_9564().method_11657(class_2258.field_10680, false);
			case "bubble_column_down" -> class_2246.field_10422.method_9564().method_11657(class_2258.field_10680, true);
			default -> throw new IllegalArgumentException("unknown block " + w[4]);
		};
		class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		client.field_1687.method_8652(pos, state);
		client.print("block " + pos + " is " + state);
	}

	private void entities() {
		for (class_1297 e : client.field_1687.method_18112()) {
			String owner = e instanceof class_1676 p && p.method_24921() != null ? " owner #" + p.method_24921().method_5628() : "";
			String name = e.method_16914() ? " name \"" + e.method_5477().getString() + "\"" : "";
			client.print(e + " at " + e.method_19538() + " velocity " + e.method_18798() + " age " + e.field_6012 + owner + name);
		}
	}

	private void modMenu() {
		class_437 modList = new class_437(class_2561.method_43470("Mods")) {
		};
		client.method_1507(modList);
		for (ModMenuApi api : Mods.entrypoints("modmenu", ModMenuApi.class)) {
			client.method_1507(api.getModConfigScreenFactory().create(modList));
		}
	}

	private void screen() {
		class_437 screen = client.field_1755;
		if (screen == null) {
			client.print("no screen open");
			return;
		}
		List<String> drawn = client.renderScreen();
		client.print("screen \"" + screen.method_25440().getString() + "\" " + screen.field_22789 + "x" + screen.field_22790);
		for (class_339 w : screen.widgets()) {
			String kind = w instanceof class_357 ? "slider" : "button";
			client.print(String.format(Locale.ROOT, "  %s \"%s\" at %d,%d %dx%d%s%s%s", kind, class_310.plain(w.method_25369().getString()),
					w.method_46426(), w.method_46427(), w.method_25368(), w.method_25364(),
					w instanceof class_357 s ? String.format(Locale.ROOT, " value %.3f", s.value()) : "",
					w.field_22763 ? "" : " inactive", !w.field_22764 ? " hidden" : w.shownAtLastRender() ? "" : " clipped"));
		}
		drawn.forEach(s -> client.print("  " + s));
	}

	private class_437 requireScreen() {
		if (client.field_1755 == null) {
			throw new IllegalStateException("no screen open");
		}
		return client.field_1755;
	}

	/** "click x y" clicks there; "click LABEL" clicks the middle of the widget with that label (exact, else prefix). */
	private void click(String what) {
		class_437 screen = requireScreen();
		String[] xy = what.split("\\s+");
		if (xy.length == 2 && xy[0].matches("-?[0-9.]+") && xy[1].matches("-?[0-9.]+")) {
			mouse(screen, d(xy[0]), d(xy[1]));
			return;
		}
		class_339 target = null;
		for (class_339 w : screen.widgets()) {
			String label = class_310.plain(w.method_25369().getString());
			if (label.equalsIgnoreCase(what)) {
				target = w;
				break;
			}
			// Matching ignores case. An exact match ends the search; otherwise the first widget
			// whose label starts with the text is kept, so "click Do" picks whichever of "Done"
			// and "Down" comes first.
			if (target == null && label.toLowerCase(Locale.ROOT).startsWith(what.toLowerCase(Locale.ROOT))) {
				target = w;
			}
		}
		if (target == null) {
			client.print("no widget labelled " + what);
			return;
		}
		mouse(screen, target.method_46426() + target.method_25368() / 2.0, target.method_46427() + target.method_25364() / 2.0);
	}

	private void mouse(class_437 screen, double x, double y) {
		screen.method_25402(x, y, 0);
		screen.method_25406(x, y, 0);
	}

	private void drag(double x1, double y1, double x2, double y2) {
		class_437 screen = requireScreen();
		screen.method_25402(x1, y1, 0);
		screen.method_25403(x2, y2, 0, x2 - x1, y2 - y1);
		screen.method_25406(x2, y2, 0);
	}

	private void scroll(double x, double y, double amount) {
		requireScreen().method_25401(x, y, 0, amount);
	}

	private void key(String key) {
		if (!key.equals("esc")) {
			throw new IllegalArgumentException("only esc is known");
		}
		// 256 is the escape key code used by GLFW, here passed with scan code 1 and no modifiers.
		requireScreen().method_25404(256, 1, 0);
	}

	private void packet(String[] w) {
		switch (w[1]) {
			case "velocity" -> client.method_1562().method_11132(new class_2743(Integer.parseInt(w[2]), new class_243(d(w[3]), d(w[4]), d(w[5]))));
			case "destroy" -> {
				int[] ids = new int[w.length - 2];
				for (int i = 2; i < w.length; i++) {
					ids[i - 2] = Integer.parseInt(w[i]);
				}
				client.method_1562().method_11095(new class_2716(ids));
			}
			case "commands" -> client.method_1562().method_11145(new class_2641());
			default -> throw new IllegalArgumentException("packet velocity|destroy|commands");
		}
		client.print("packet " + w[1] + " applied");
	}

	private void options(String[] w) {
		// With any other word count, nothing is set and the current values are only printed.
		if (w.length == 3) {
			switch (w[1]) {
				case "hud_hidden" -> client.field_1690.field_1842 = Boolean.parseBoolean(w[2]);
				case "text_background_opacity" -> client.field_1690.method_42550().method_41748(d(w[2]));
				default -> throw new IllegalArgumentException("options hud_hidden|text_background_opacity VALUE");
			}
		}
		client.print("options: hud_hidden " + client.field_1690.field_1842 + ", text_background_opacity "
				+ client.field_1690.method_42550().method_41753());
	}
}
