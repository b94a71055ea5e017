/*
 * Client side of the HUD. It registers /ender_pearl_hud commands that edit the shared static
 * CONFIG in place and save it. At the end of each client tick it scans the world for class_1684
 * entities owned by the local player and fills two slots, oldest first. For each slot it simulates
 * the flight to estimate the seconds until a block hit, smoothing against the previous tick's
 * value. The HUD callback only reads the two ETA fields written by the tick handler and draws them
 * with each slot's style from CONFIG. Commands request the menu through a static flag that the
 * tick handler consumes.
 */
package net.fenlano.pearleta;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1684;
import net.minecraft.class_2172;
import net.minecraft.class_2246;
import net.minecraft.class_2258;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class PearlEtaClient implements ClientModInitializer {

	/**
	 * Slot 1 and slot 2, reassigned every tick; whether a slot holds the same object as last tick
	 * decides if its ETA is smoothed.
	 */
	private class_1684 trackedPearl1 = null;
	private class_1684 trackedPearl2 = null;
	/**
	 * Seconds until the predicted block hit per slot; -1.0 means no pearl or no hit found, and
	 * renderHud draws nothing for negative values.
	 */
	private double etaSeconds1 = -1.0;
	private double etaSeconds2 = -1.0;

	/**
	 * At 20 ticks per second, 240 ticks is the 12 seconds; a pearl with no hit inside that window
	 * gets -1 and no timer.
	 */
	private static final int MAX_SIM_TICKS = 240; // 12 seconds max
	/**
	 * Shared by the commands, tick handler, HUD and config screen; it is mutated in place and
	 * persisted with save() after each successful command.
	 */
	private static ModConfig CONFIG;

	// Flag used to open the config screen next tick
	private static boolean OPEN_MENU_NEXT_TICK = false;

	/**
	 * Loads lazily only while CONFIG is still null; onInitializeClient loads unconditionally and
	 * replaces any earlier instance.
	 */
	public static ModConfig getConfig() {
		if (CONFIG == null) {
			CONFIG = ModConfig.load();
		}
		return CONFIG;
	}

	@Override
	public void onInitializeClient() {
		// Load config once on client init.
		CONFIG = ModConfig.load();

		// The bare command sets the menu flag. reset, color and size take an optional greedy
		// target, so "both pearls" can be typed with its space. Success paths save CONFIG and
		// return 1; failures return 0 without saving.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
				dispatcher.register(
						ClientCommandManager.literal("ender_pearl_hud")
								// /ender_pearl_hud -> open config menu
								.executes(ctx -> {
									sendClientMsg("§a[pearl_eta] Opening HUD settings...");
									// The screen is not opened here; the tick handler opens it
									// once client.field_1755 is null, and until then the flag
									// stays set and is retried every tick.
									OPEN_MENU_NEXT_TICK = true;
									return 1;
								})

								// /ender_pearl_hud reset [both pearls|pearl 1|pearl 2]
								.then(ClientCommandManager.literal("reset")
										.executes(ctx -> {
											// A null target normalizes to "both", which restores
											// all defaults and turns sync on.
											resetTarget(CONFIG, null);
											CONFIG.save();
											sendClientMsg("§a[pearl_eta] Reset: §fboth pearls§a.");
											return 1;
										})
										.then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
												.suggests((ctx, builder) -> class_2172.method_9265(
														java.util.List.of("both pearls", "pearl 1", "pearl 2"),
														builder))
												.executes(ctx -> {
													String targetRaw = StringArgumentType.getString(ctx, "target");
													// Bad targets are rejected before anything is
													// changed or saved.
													if (!validateTarget(targetRaw, "reset")) return 0;
													resetTarget(CONFIG, targetRaw);
													CONFIG.save();
													sendClientMsg("§a[pearl_eta] Reset: §f" + prettyTarget(targetRaw) + "§a.");
													return 1;
												})
										)
								)

								// /ender_pearl_hud color <value> [both pearls|pearl 1|pearl 2]
								.then(ClientCommandManager.literal("color")
										.then(ClientCommandManager.argument("value", StringArgumentType.word())
												.suggests((ctx, builder) -> class_2172.method_9265(
														NAMED_COLORS.keySet(),
														builder))
												// default target is OMITTED => "both pearls"
												.executes(ctx -> {
													String colorRaw = StringArgumentType.getString(ctx, "value");
													// Accepts known names in any case, or 3 or 6 hex
													// digits with an optional # or 0x; null means no
													// match, and nothing is changed.
													Integer rgb = parseColor(colorRaw);
													if (rgb == null) {
														sendClientMsg("§c[pearl_eta] Unknown color. Use hex like §f#FFAA00§c or names (press TAB).");
														return 0;
													}
													applyColor(CONFIG, rgb, null); // null => both pearls
													CONFIG.save();
													sendClientMsg("§a[pearl_eta] Timer color set (" + prettyTarget("both pearls") + "): §f" + prettyColor(colorRaw, rgb) + "§a.");
													return 1;
												})
												.then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
														.suggests((ctx, builder) -> class_2172.method_9265(
																java.util.List.of("both pearls", "pearl 1", "pearl 2"),
																builder))
														.executes(ctx -> {
															String colorRaw = StringArgumentType.getString(ctx, "value");
															String targetRaw = StringArgumentType.getString(ctx, "target");
															// The target is checked before the color, so when
															// both are bad only the target error is reported.
															if (!validateTarget(targetRaw, "color_size")) return 0;

															Integer rgb = parseColor(colorRaw);
															if (rgb == null) {
																sendClientMsg("§c[pearl_eta] Unknown color. Use hex like §f#FFAA00§c or names (press TAB).");
																return 0;
															}

															applyColor(CONFIG, rgb, targetRaw);
															CONFIG.save();
															sendClientMsg("§a[pearl_eta] Timer color set (" + prettyTarget(targetRaw) + "): §f" + prettyColor(colorRaw, rgb) + "§a.");
															return 1;
														})
												)
										)
								)

								// /ender_pearl_hud size <percent> [both pearls|pearl 1|pearl 2]
								.then(ClientCommandManager.literal("size")
										.then(ClientCommandManager.argument("percent", IntegerArgumentType.integer(50, 200))
												// default target is OMITTED => "both pearls"
												.executes(ctx -> {
													// The argument type has already limited the value to
													// 50..200; applySize turns, for example, 150 into
													// scale 1.5.
													int percentInt = IntegerArgumentType.getInteger(ctx, "percent");
													applySize(CONFIG, percentInt, null); // null => both pearls
													CONFIG.save();
													sendClientMsg("§a[pearl_eta] Timer size set (" + prettyTarget("both pearls") + "): §f" + percentInt + "%§a.");
													return 1;
												})
												.then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
														.suggests((ctx, builder) -> class_2172.method_9265(
																java.util.List.of("both pearls", "pearl 1", "pearl 2"),
																builder))
														.executes(ctx -> {
															int percentInt = IntegerArgumentType.getInteger(ctx, "percent");
															String targetRaw = StringArgumentType.getString(ctx, "target");
															if (!validateTarget(targetRaw, "color_size")) return 0;
															applySize(CONFIG, percentInt, targetRaw);
															CONFIG.save();
															sendClientMsg("§a[pearl_eta] Timer size set (" + prettyTarget(targetRaw) + "): §f" + percentInt + "%§a.");
															return 1;
														})
												)
										)
								)
				)
		);

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Both slots and ETAs are cleared here, so nothing stale is drawn or smoothed against
			// later.
			if (client.field_1687 == null || client.field_1724 == null) {
				trackedPearl1 = null;
				trackedPearl2 = null;
				etaSeconds1 = -1.0;
				etaSeconds2 = -1.0;
				return;
			}

			// If the menu was requested (via command), open it.
			if (OPEN_MENU_NEXT_TICK && client.field_1755 == null) {
				OPEN_MENU_NEXT_TICK = false;
				// Opens with a null parent and the shared CONFIG instance.
				client.method_1507(new PearlEtaConfigScreen(null, CONFIG));
			}

			// Scan for thrown pearls owned by the local player.
			java.util.List<class_1684> pearls = new java.util.ArrayList<>();
			// Keeps entities that are class_1684, pass method_5805, and whose method_24921 is the
			// very same object as client.field_1724.
			for (class_1297 e : client.field_1687.method_18112()) {
				if (e instanceof class_1684 p && p.method_5805() && p.method_24921() == client.field_1724) {
					pearls.add(p);
				}
			}

			// Oldest (highest age) first so pearl 1 = earlier-thrown pearl.
			pearls.sort(java.util.Comparator.comparingInt(p -> -p.field_6012));

			// The previous slot values are captured before being overwritten, so the identity
			// checks below can tell whether a slot still holds the same pearl. With three or more
			// pearls, only the two with the highest field_6012 are tracked.
			class_1684 lastPearl1 = trackedPearl1;
			class_1684 lastPearl2 = trackedPearl2;
			trackedPearl1 = (pearls.size() >= 1) ? pearls.get(0) : null;
			trackedPearl2 = (pearls.size() >= 2) ? pearls.get(1) : null;

			// A slot that now holds another pearl is not smoothed from the last pearl's value.
			etaSeconds1 = computeSmoothedEta(client, trackedPearl1, trackedPearl1 == lastPearl1 ? etaSeconds1 : -1.0);
			etaSeconds2 = computeSmoothedEta(client, trackedPearl2, trackedPearl2 == lastPearl2 ? etaSeconds2 : -1.0);

			// If "sync both pearl settings" is enabled, force second pearl style to match the first.
			if (CONFIG.syncPearlSettings) {
				// This runs on every tick while syncPearlSettings is true, not only when a setting
				// changes.
				CONFIG.syncSecondStyleToFirst();
			}
		});

		HudRenderCallback.EVENT.register(this::renderHud);
	}

	/**
	 * Converts ticks to seconds at 20 per tick-second and limits jumps. If the new value differs
	 * from the previous one by more than 0.18 s, it moves only 0.05 s toward it. For example, with
	 * a previous value of 2.00, a new 1.70 gives 1.95, a new 2.30 gives 2.05, and a new 1.90 is
	 * returned as is. A negative previous value, as for a fresh slot, takes the new value
	 * directly.
	 */
	private double computeSmoothedEta(class_310 client, class_1684 pearl, double previousEtaSeconds) {
		if (pearl == null) return -1.0;
		double ticks = predictTicksToBlockHit(client, pearl);
		if (ticks < 0.0) return -1.0;

		double newEta = ticks / 20.0;

		if (previousEtaSeconds >= 0.0) {
			double maxJump = 0.18;
			if (newEta < previousEtaSeconds - maxJump) {
				// Clamped at zero: a previous value of 0.03 with a much lower estimate yields 0.0,
				// not -0.02, which would read as no pearl.
				return Math.max(0.0, previousEtaSeconds - 0.05);
			}
			if (newEta > previousEtaSeconds + maxJump) {
				return previousEtaSeconds + 0.05;
			}
		}

		return newEta;
	}

	/**
	 * The message is dropped when client.field_1724 is null.
	 */
	private static void sendClientMsg(String msg) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470(msg), false);
		}
	}

	// ---------- Color parsing / formatting ----------

	private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();
	static {
		// Minecraft-ish named colors (nice to support)
		NAMED_COLORS.put("white", 0xFFFFFF);
		// Keys must stay lowercase, because parseColor lowercases input before lookup; the key set
		// also supplies the TAB suggestions for the color argument.
		NAMED_COLORS.put("yellow", 0xFFD54A);
		NAMED_COLORS.put("aqua", 0x55FFFF);
		NAMED_COLORS.put("green", 0x55FF55);
		NAMED_COLORS.put("red", 0xFF5555);
		NAMED_COLORS.put("purple", 0xAA55FF);
		NAMED_COLORS.put("pink", 0xFF55FF);
		NAMED_COLORS.put("blue", 0x5555FF);
		NAMED_COLORS.put("orange", 0xFFAA00);
		NAMED_COLORS.put("black", 0x000000);
		NAMED_COLORS.put("gray", 0xAAAAAA);
		// Both spellings give the same value; prettyColor echoes whichever name was typed.
		NAMED_COLORS.put("grey", 0xAAAAAA);
	}

	/**
	 * A recognised name is echoed in lowercase; anything else is shown as six uppercase hex digits
	 * from rgb, so "fa0" shows "#FFAA00".
	 */
	private static String prettyColor(String input, int rgb) {
		String s = input.trim();
		if (NAMED_COLORS.containsKey(s.toLowerCase(Locale.ROOT))) {
			return s.toLowerCase(Locale.ROOT);
		}
		return String.format("#%06X", (rgb & 0xFFFFFF));
	}

	/**
	 * Names are checked first. Then one leading # and then one leading 0x are stripped, and a
	 * 3-digit form has each digit doubled, so "#fa0" becomes "ffaa00" = 0xFFAA00. Only exactly six
	 * hex digits pass; "#ffaa00ff" and "orange!" return null.
	 */
	private static Integer parseColor(String input) {
		if (input == null) return null;
		String s = input.trim().toLowerCase(Locale.ROOT);

		// Named colors
		Integer named = NAMED_COLORS.get(s);
		if (named != null) return named;

		// Hex formats
		if (s.startsWith("#")) s = s.substring(1);
		if (s.startsWith("0x")) s = s.substring(2);
		if (s.length() == 3 && s.matches("[0-9a-f]{3}")) {
			char r = s.charAt(0), g = s.charAt(1), b = s.charAt(2);
			s = "" + r + r + g + g + b + b;
		}
		if (!s.matches("[0-9a-f]{6}")) return null;

		try {
			return Integer.parseInt(s, 16) & 0x00FFFFFF;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------- HUD ----------

	private void renderHud(class_332 ctx, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		// Nothing is drawn while the current screen is a PearlEtaConfigScreen.
		if (client.field_1755 instanceof PearlEtaConfigScreen) return;

		// Render first pearl (pearl 1) using first pearl settings
		if (etaSeconds1 >= 0.0) {
			// Slot 1 draws whenever it has an ETA, regardless of enableSecondPearl.
			renderOne(ctx, client, etaSeconds1, CONFIG.xOffset, CONFIG.yOffset, CONFIG.textScale, CONFIG.timerColor, CONFIG.formatMode, CONFIG.precision, CONFIG.outline);
		}

		// Render second pearl (pearl 2) using second pearl settings if enabled
		if (CONFIG.enableSecondPearl && etaSeconds2 >= 0.0) {
			// Slot 2 needs both enableSecondPearl and a non-negative ETA, and takes its style from
			// the fields ending in 2.
			renderOne(ctx, client, etaSeconds2, CONFIG.xOffset2, CONFIG.yOffset2, CONFIG.textScale2, CONFIG.timerColor2, CONFIG.formatMode2, CONFIG.precision2, CONFIG.outline2);
		}
	}

	private void renderOne(class_332 ctx, class_310 client, double etaSeconds, int xOffset, int yOffset, float textScale, int color, int formatMode, int precision, boolean outline) {
		// Precision is clamped to 0..3 decimals and formatMode to 0..2, so out-of-range values
		// fall to the nearest end: formatMode 5 shows the time only, and -1 shows the long text.
		// With precision 2, an ETA of 1.237 gives "1.24s"; ROOT locale keeps the dot.
		int p = Math.max(0, Math.min(3, precision));
		String time = String.format(java.util.Locale.ROOT, "%." + p + "f", etaSeconds) + "s";
		String msg = switch (Math.max(0, Math.min(2, formatMode))) {
			case 1 -> "ETA: " + time;
			case 2 -> time;
			default -> "Pearl will land in: " + time;
		};

		int sw = client.method_22683().method_4486();
		int sh = client.method_22683().method_4502();

		float scale = ModConfig.clampScale(textScale);
		int tw = client.field_1772.method_1727(msg);
		int scaledTw = Math.round(tw * scale);

		// Centres the scaled text width and places it 23 units above the bottom before the offsets
		// are added. For example, a width of 427 and text 100 wide at scale 1.5 give scaledTw 150
		// and x = 213 - 75 = 138.
		int x = (sw / 2) - (scaledTw / 2);
		int y = sh - 23;

		x += xOffset;
		y += yOffset;

		ctx.method_51448().method_22903();
		ctx.method_51448().method_22905(scale, scale, 1.0f);

		// x and y are in unscaled units, so dividing by the scale passed to method_22905 maps them
		// back: x 138 at scale 1.5 gives dx 92, and 92 × 1.5 = 138. The int cast can shift the
		// text by up to one scaled unit.
		int dx = (int) (x / scale);
		int dy = (int) (y / scale);

		// Black copies one unit left, right, up and down are drawn first, so the coloured text
		// drawn last sits on top with a dark edge around it.
		if (outline) {
			int outlineColor = 0x000000;
			ctx.method_51433(client.field_1772, msg, dx - 1, dy, outlineColor, false);
			ctx.method_51433(client.field_1772, msg, dx + 1, dy, outlineColor, false);
			ctx.method_51433(client.field_1772, msg, dx, dy - 1, outlineColor, false);
			ctx.method_51433(client.field_1772, msg, dx, dy + 1, outlineColor, false);
		}

		ctx.method_51433(client.field_1772, msg, dx, dy, color, false);

		// Paired with the method_22903 call made before the scaling.
		ctx.method_51448().method_22909();
	}

	/**
	 * Steps a copy of the pearl's position and velocity forward tick by tick, returning the
	 * fractional tick of the first hit or -1 if none occurs within MAX_SIM_TICKS. Each tick it
	 * picks drag from the block at the current position, moves by the current velocity, then
	 * applies drag and gravity. In open air with vertical velocity 0, y stays the same on the
	 * first move and the velocity then becomes 0 × 0.99 - 0.03 = -0.03.
	 */
	private double predictTicksToBlockHit(class_310 client, class_1684 pearl) {
		class_243 pos = pearl.method_19538();
		class_243 vel = pearl.method_18798();

		final double gravity = 0.03;

		for (int tick = 0; tick < MAX_SIM_TICKS; tick++) {
			class_243 prev = pos;

			class_2338 bp = class_2338.method_49638(pos);
			class_2680 state = client.field_1687.method_8320(bp);

			// Both fluid checks use the block the pearl is in at the start of the tick, not the
			// one it moves into.
			boolean inWater = client.field_1687.method_8316(bp).method_15767(class_3486.field_15517);
			boolean inLava = client.field_1687.method_8316(bp).method_15767(class_3486.field_15518);

			double drag = 0.99;
			if (inWater) drag = 0.80;
			// Lava is checked after water, so if both tests pass, lava's 0.50 wins.
			if (inLava) drag = 0.50;

			if (state.method_27852(class_2246.field_10343)) { // cobweb
				// Math.min keeps any stronger fluid drag; the vertical halving happens before this
				// tick's move.
				drag = Math.min(drag, 0.25);
				vel = vel.method_18805(1.0, 0.5, 1.0);
			}

			if (state.method_27852(class_2246.field_27879)) {
				// Another block check that caps drag at 0.5 without weakening a lower value.
				drag = Math.min(drag, 0.5);
			}

			if (state.method_27852(class_2246.field_10422)) { // bubble column
				// dragDown true lowers vertical velocity by 0.03 per tick down to -0.9; false
				// raises it by 0.10 up to 0.9. Either way drag is capped at 0.80, and the change
				// applies before this tick's move.
				boolean dragDown = state.method_11654(class_2258.field_10680);
				if (dragDown) {
					vel = vel.method_1031(0.0, -0.03, 0.0);
					if (vel.field_1351 < -0.9) vel = new class_243(vel.field_1352, -0.9, vel.field_1350);
				} else {
					vel = vel.method_1031(0.0, 0.10, 0.0);
					if (vel.field_1351 > 0.9) vel = new class_243(vel.field_1352, 0.9, vel.field_1350);
				}
				drag = Math.min(drag, 0.80);
			}

			// The move uses the velocity from before this tick's drag and gravity; swapping these
			// two lines would change every prediction.
			pos = pos.method_1019(vel);
			vel = vel.method_1021(drag).method_1031(0.0, -gravity, 0.0);

			// Tests the segment from the start to the end of this tick, passing the pearl itself
			// as the last argument.
			class_239 hit = client.field_1687.method_17742(new class_3959(
					prev,
					pos,
					class_3959.class_3960.field_17558,
					class_3959.class_242.field_1348,
					pearl
			));

			if (hit.method_17783() != class_239.class_240.field_1333) {
				double segLen = prev.method_1022(pos);
				// A near-zero segment, such as a pearl at rest, counts as a hit at the start of
				// this tick and avoids dividing by zero.
				if (segLen <= 1.0e-9) return tick;

				double hitLen = prev.method_1022(hit.method_17784());
				// The fraction of the segment travelled before the hit, clamped to 0..1. At tick 3
				// with segLen 2.0 and hitLen 0.5, it returns 3.25 ticks, shown as 0.1625 s.
				double frac = Math.max(0.0, Math.min(1.0, hitLen / segLen));
				return tick + frac;
			}
		}

		return -1.0;
	}


	/**
	 * Null or blank means both. Runs of spaces collapse, so "pearl   1" matches "pearl 1".
	 * Accepted aliases are both (for both pearls), pearl1, p1 and 1, plus the same forms for 2.
	 */
	private static String normalizeTarget(String raw) {
		if (raw == null) return "both";
		String t = raw.trim().toLowerCase(java.util.Locale.ROOT);
		// allow multiple spaces
		t = t.replaceAll(" +", " ");

		if (t.isEmpty()) return "both";
		if (t.equals("both pearls") || t.equals("both")) return "both";
		if (t.equals("pearl 1") || t.equals("pearl1") || t.equals("p1") || t.equals("1")) return "pearl1";
		if (t.equals("pearl 2") || t.equals("pearl2") || t.equals("p2") || t.equals("2")) return "pearl2";

		// Any other text, such as "pearl 3", gives "invalid"; callers compare against these exact
		// strings.
		return "invalid";
	}

	private static void sendInvalidTarget(String validList) {
		sendClientMsg("§c[pearl_eta] Invalid target. Please use: §f" + validList + "§c.");
	}

	/**
	 * Null or blank passes as both pearls, and so does any target normalizeTarget recognises. On
	 * failure, "reset" lists "both" and other kinds list "both pearls", though both spellings are
	 * accepted either way. Returns false so the caller stops before changing anything.
	 */
	private static boolean validateTarget(String raw, String commandKind) {
		// commandKind: "color_size" or "reset"
		if (raw == null || raw.trim().isEmpty()) return true; // omitted is valid (means both pearls)
		String t = normalizeTarget(raw);
		if (!t.equals("invalid")) return true;

		if ("reset".equals(commandKind)) {
			sendInvalidTarget("both, pearl 1, pearl 2");
		} else {
			sendInvalidTarget("both pearls, pearl 1, pearl 2");
		}
		return false;
	}
	/**
	 * Null and blank read as "both pearls".
	 */
	private static String prettyTarget(String raw) {
		String t = normalizeTarget(raw);
		return switch (t) {
			case "pearl1" -> "pearl 1";
			case "pearl2" -> "pearl 2";
			case "both" -> "both pearls";
			case "invalid" -> "INVALID";
			default -> "both pearls";
		};
	}

	/**
	 * "both" sets both colours and turns sync on. A single pearl sets only its colour and turns
	 * sync off, so the two can then differ. An invalid target sends a message and changes nothing.
	 */
	private static void applyColor(ModConfig cfg, int rgb, String rawTarget) {
		String t = normalizeTarget(rawTarget);
		if (t.equals("invalid")) {
			sendInvalidTarget("both, pearl 1, pearl 2");
			return;
		}
		if (t.equals("both")) {
			cfg.timerColor = rgb;
			cfg.timerColor2 = rgb;
			cfg.syncPearlSettings = true;
			return;
		}

		// specific pearl disables sync
		if (t.equals("pearl1")) {
			cfg.syncPearlSettings = false;
			cfg.timerColor = rgb;
			return;
		}
		if (t.equals("pearl2")) {
			cfg.syncPearlSettings = false;
			cfg.timerColor2 = rgb;
			return;
		}

		// fallback behaves like both
		cfg.timerColor = rgb;
		cfg.timerColor2 = rgb;
		cfg.syncPearlSettings = true;
	}

	/**
	 * The percent is divided by 100 and passed through clampScale, so 75 gives 0.75. There is no
	 * invalid branch: an unrecognised target reaches the final lines and sets both scales with
	 * sync on.
	 */
	private static void applySize(ModConfig cfg, int percentInt, String rawTarget) {
		float scale = ModConfig.clampScale(percentInt / 100.0f);
		String t = normalizeTarget(rawTarget);
		if (t.equals("both")) {
			cfg.textScale = scale;
			cfg.textScale2 = scale;
			cfg.syncPearlSettings = true;
			return;
		}

		// specific pearl disables sync
		cfg.syncPearlSettings = false;

		if (t.equals("pearl1")) {
			cfg.textScale = scale;
			return;
		}
		if (t.equals("pearl2")) {
			cfg.textScale2 = scale;
			return;
		}

		// fallback behaves like both
		cfg.textScale = scale;
		cfg.textScale2 = scale;
		cfg.syncPearlSettings = true;
	}

	/**
	 * "both" restores everything via resetToDefaults and turns sync on. A single pearl restores
	 * only that slot and turns sync off. Pearl 1 uses DEFAULT_X/DEFAULT_Y and pearl 2 uses
	 * DEFAULT_X2/DEFAULT_Y2, while colour, scale, format, precision and outline share one set of
	 * defaults.
	 */
	private static void resetTarget(ModConfig cfg, String rawTarget) {
		String t = normalizeTarget(rawTarget);
		if (t.equals("invalid")) {
			// Only complain if the user actually provided something.
			if (rawTarget != null && !rawTarget.trim().isEmpty()) {
				sendInvalidTarget("both pearls, pearl 1, pearl 2");
			}
			return;
		}

		// Only RESET syncs + appearance of the pearls.
		if (t.equals("both")) {
			cfg.resetToDefaults();
			// Set after resetToDefaults, so sync ends up on whatever that method assigns.
			cfg.syncPearlSettings = true;
			return;
		}

		cfg.syncPearlSettings = false;

		if (t.equals("pearl1")) {
			cfg.xOffset = ModConfig.DEFAULT_X;
			cfg.yOffset = ModConfig.DEFAULT_Y;
			cfg.timerColor = ModConfig.DEFAULT_TIMER_COLOR;
			cfg.textScale = ModConfig.DEFAULT_TEXT_SCALE;
			cfg.formatMode = ModConfig.DEFAULT_FORMAT_MODE;
			cfg.precision = ModConfig.DEFAULT_PRECISION;
			cfg.outline = ModConfig.DEFAULT_OUTLINE;

			// keep the timeOnly flag in step with formatMode
			cfg.timeOnly = (cfg.formatMode == 2);

		} else if (t.equals("pearl2")) {
			cfg.xOffset2 = ModConfig.DEFAULT_X2;
			cfg.yOffset2 = ModConfig.DEFAULT_Y2;
			cfg.timerColor2 = ModConfig.DEFAULT_TIMER_COLOR;
			cfg.textScale2 = ModConfig.DEFAULT_TEXT_SCALE;
			cfg.formatMode2 = ModConfig.DEFAULT_FORMAT_MODE;
			cfg.precision2 = ModConfig.DEFAULT_PRECISION;
			cfg.outline2 = ModConfig.DEFAULT_OUTLINE;

		} else {
			cfg.resetToDefaults();
			cfg.syncPearlSettings = true;
		}
	}
}
