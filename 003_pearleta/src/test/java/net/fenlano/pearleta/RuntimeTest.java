/*
 * These tests drive the client's runtime through Game console lines: HUD timers in two slots,
 * timers merged into or raised above player name tags, labels above flying pearls, the stuck
 * state, the landing sound and the landing prediction itself. The prediction check in
 * assertPredictionMatchesFlight reads the first predicted ETA, counts ticks until the pearl's
 * label disappears, and compares the two across water, bubble columns, honey blocks and a player
 * target. Every test starts Game without a config string and resets the setting groups it uses,
 * and most reset them again at the end, because the tests share one config.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The client's runtime: HUD timers, timers at players, labels above pearls, the landing sound and the prediction. */
class RuntimeTest {
	/**
	 * Finds the prefix followed by digits and a trailing "s" and parses the digits, or returns -1
	 * when it is absent. For example, "Pearl will land in: 1.25s" with the prefix "land in: "
	 * gives 1.25.
	 */
	private static double seconds(String text, String prefix) {
		Matcher m = Pattern.compile(Pattern.quote(prefix) + "([0-9.]+)s").matcher(text);
		return m.find() ? Double.parseDouble(m.group(1)) : -1;
	}

	/**
	 * A limit of -1 keeps trailing empty pieces, so a match at the very end still counts; the
	 * count is the number of pieces minus one. For example, "abab" split on "b" gives ["a", "a",
	 * ""], so the result is 2.
	 */
	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** Reads the first prediction, then ticks until the pearl is gone: the two must agree. */
	private static void assertPredictionMatchesFlight(Game game, String... setup) {
		game.type(setup);
		double predicted = seconds(game.type("hud"), "land in: ");
		assertTrue(predicted > 0, String.join(", ", setup));
		// The count starts at 1 because the setup's own tick already moved the pearl once.
		int ticks = 1;
		// A flying pearl's entity label contains "Pearl will" until the pearl lands and is
		// removed.
		while (game.type("entities").contains("Pearl will")) {
			game.type("tick");
			ticks++;
		}
		// Dividing ticks by 20 turns game ticks into seconds.
		assertEquals(predicted, ticks / 20.0, 0.16, String.join(", ", setup)); // 0.05 s of it: the tick's wall-clock share
		// One tick after landing, the HUD no longer draws the timer.
		assertTrue(game.type("tick", "hud").contains("nothing drawn"), "cleared once the pearl landed");
	}

	@Test
	void hudTimersCountDownInBothSlotsAndHideWithTheHud() throws Exception {
		Game game = new Game(null);
		// Slot 2 is enabled. The pitch -60 pearl is thrown first and flies higher; the pitch -20
		// pearl is thrown second.
		game.type("/EnderPearlETA_HUD_Settings reset", "/EnderPearlETA_HUD_Settings secondpearl true", "throw 0 -60", "tick", "throw 0 -20", "tick");
		String hud = game.type("hud");
		// The two timers sit at y 292 and y 280, the younger pearl in the lower slot.
		assertTrue(hud.matches("(?s).*text \"Pearl will land in: [0-9.]+s\" at \\d+,292.*text \"Pearl will land in: [0-9.]+s\" at \\d+,280.*"), hud);
		double first = seconds(hud, "land in: ");
		assertTrue(first < 2.0, "slot 1 is the younger pearl\n" + hud);
		// After one more tick, slot 1 should read about 0.05 seconds less.
		assertEquals(first - 0.05, seconds(game.type("tick", "hud"), "land in: "), 0.06, "one tick is 0.05 s");

		game.type("/EnderPearlETA_HUD_Settings mode time pearl 1", "/EnderPearlETA_HUD_Settings outline true");
		hud = game.type("tick", "hud");
		assertTrue(hud.matches("(?s).*text \"[0-9.]+s\" at \\d+,292.*"), hud);
		// Two outlined timers times eight black copies each gives 16.
		assertEquals(16, count(hud, "color #000000"), "both timers outlined: eight black copies each\n" + hud);
		// Hiding the game's HUD hides the timers with it.
		game.type("options hud_hidden true");
		assertTrue(game.type("hud").contains("nothing drawn"));
		game.type("options hud_hidden false", "/EnderPearlETA_HUD_Settings reset");
	}

	@Test
	void predictionFollowsBlocksEntitiesAndTheOwner() throws Exception {
		Game game = new Game(null);
		// Both groups are reset so that edits left by other tests cannot change the labels or the
		// predictions.
		game.type("/EnderPearlETA_HUD_Settings reset", "/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings reset");
		assertPredictionMatchesFlight(game, "throw 0 -30", "tick");
		// A three-block water column at z 10 lies across the pearl's path.
		assertPredictionMatchesFlight(game, "block 0 64 10 water", "block 0 65 10 water", "block 0 66 10 water", "throw 0 -10", "tick");
		assertPredictionMatchesFlight(game, "block 0 64 6 bubble_column_up", "block 0 65 6 bubble_column_up", "throw 0 10", "tick");
		assertPredictionMatchesFlight(game, "block 0 64 14 honey_block", "block 0 65 14 honey_block", "throw 0 -20", "tick");
		// Looking straight up (pitch -90); a bare "throw" uses the current look direction.
		assertPredictionMatchesFlight(game, "tp 0.5 64 -3", "look 0 -90", "throw", "tick");
		// A level throw toward Steve, 4.5 blocks ahead, is predicted to land on him in under a
		// second.
		game.type("tp 0.5 64 0.5", "player Steve 0.5 64 5", "throw 0 0", "tick");
		assertTrue(game.type("entities").contains("Player | Pearl will land in: 0."), "a pearl headed for a player lands on them");
	}

	@Test
	void playerTimersMergeIntoTheNameTagOrRiseAboveIt() throws Exception {
		Game game = new Game(null);
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings reset", "player Steve 3 64 10", "throwas Steve 180 -20", "tick");
		String frame = game.type("frame");
		// At the default level the timer joins the name tag as "Steve | 1.xs" at y 66, and the
		// name part carries no colour of its own ("-").
		assertTrue(frame.matches("(?s).*text \"Steve \\| 1.[0-9]+s\" parts \"Steve\" -, \" \\| 1.[0-9]+s\" #FFFFFF at \\(3.00, 66.*"), frame);

		// At level 150 the name tag and the timer are drawn separately.
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings y 150", "tick");
		frame = game.type("frame");
		assertTrue(frame.contains("text \"Steve\" at (3.00, 66."), frame);
		assertTrue(frame.matches("(?s).*text \"1.[0-9]+s\" parts \"1.[0-9]+s\" #FFFFFF at \\(3.00, 66.9.*"), "raised by 0.75 at level 150\n" + frame);

		// While Steve sneaks with the hide option on, only the timer is drawn and the merged
		// "Steve | " text is gone.
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings y 100", "/EnderPearlETA_Above_Player_Pearl_Settings hide_name_when_sneaking true",
				"player Steve 3 64 10 sneaking", "tick");
		frame = game.type("frame");
		assertTrue(frame.matches("(?s).*text \"1.[0-9]+s\" parts \"1.[0-9]+s\" #FFFFFF at \\(3.00, 66.*") && !frame.contains("text \"Steve | 1."), frame);
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings enabled false", "tick");
		assertTrue(game.type("frame").contains("name tag \"Steve\""), "switched off, the name tag is the game's own");
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings reset");
	}

	@Test
	void pearlLabelsFollowTheAboveThrownSettings() throws Exception {
		Game game = new Game(null);
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings reset", "player Steve 3 64 10", "throwas Steve 180 -20", "tick");
		// The default label has the full wording and is drawn at scale 0.0250.
		assertTrue(game.type("frame").matches("(?s).*text \"Steve \\| Pearl will land in: 1.[0-9]+s\" .* scale 0.0250 color #FFFFFFFF.*"));

		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings color red", "/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings outline true",
				"/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings mode short", "/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings size 400",
				"/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings precision 0", "tick");
		String frame = game.type("frame");
		// Size 400 makes the scale 0.025 × 4 = 0.1000, precision 0 rounds the ETA to "2s", short
		// mode uses "ETA:", and red turns the timer part #FF5555.
		assertTrue(frame.matches("(?s).*text \"Steve \\| ETA: 2s\" parts \"Steve\" #FFFFFF, \" \\| ETA: 2s\" #FF5555 at .* scale 0.1000 color #FFFFFFFF.*"), frame);
		// The outline draws eight black copies around the text at the same scale.
		assertEquals(8, count(frame, "scale 0.1000 color #FF000000"), "outlined: eight black copies around the text\n" + frame);

		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings show_owner false", "tick");
		assertTrue(game.type("frame").contains("text \"ETA: 2s\""));
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings enabled false", "tick");
		assertFalse(game.type("frame").contains("ETA"));
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings reset");
	}

	@Test
	void pearlWithoutPredictionIsCalculatingThenStuck() throws Exception {
		Game game = new Game(null);
		// Steve stands at y 30000, so his pearl at first shows "Calculating" in place of an ETA.
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings reset", "player Steve 0.5 30000 0.5", "throwas Steve 0 0", "tick");
		assertTrue(game.type("entities").contains("Steve | Calculating pearl ETA... at"));
		// Five more ticks turn the label into "Pearl stuck".
		game.type("tick 5");
		assertTrue(game.type("entities").contains("Steve | Pearl stuck at"));
	}

	@Test
	void landingSoundPlaysOnceAtTheChosenTimeAndOnTest() throws Exception {
		Game game = new Game(null);
		game.type("/EnderPearlETA_Pearl_Landing_Sound_Settings reset", "/EnderPearlETA_Pearl_Landing_Sound_Settings enabled true", "throw 0 -30");
		StringBuilder out = new StringBuilder();
		// The loop always runs at least once because out starts empty, and each pass overwrites
		// left; it stops on the first tick that printed a sound, when left holds the HUD reading
		// taken right after that tick.
		double left = 9;
		while (!out.toString().contains("[sound]")) {
			out.append(game.type("tick"));
			left = seconds(game.type("hud"), "land in: ");
		}
		// With default timing the sound plays at the tick where one second or slightly less is
		// left.
		assertTrue(left <= 1.0 && left > 0.9, "played with one second left: " + left);
		assertTrue(out.toString().contains("[sound] minecraft:entity.experience_orb.pickup volume 1.00"), out.toString());
		// Thirty more ticks (1.5 seconds) print no second sound for the same pearl.
		assertFalse(game.type("tick 30").contains("[sound]"), "once per pearl");

		// With the sound turned off, only the screen's Test button can play it; clicking "Sound:"
		// has switched the sound to the note-block pling.
		game.type("/EnderPearlETA_Pearl_Landing_Sound_Settings enabled false", "modmenu", "click Pearl Landing Sound", "click Sound:", "click Test");
		assertTrue(game.type("click Test").contains("[sound] minecraft:block.note_block.pling"));
		game.type("key esc", "/EnderPearlETA_Pearl_Landing_Sound_Settings reset");
	}
}
