/*
 * Simulates thrown pearls in a game world and checks the HUD timers ("hud"), the in-world labels
 * ("frame") and the prediction against the real flight. seconds reads the first number of seconds
 * after a given prefix, or returns -1 when there is none. assertPredictionMatchesFlight throws,
 * reads that prediction, then ticks until both the pearl and its label are gone. The tests cover
 * both HUD slots, the name of a player about to be hit, label style and range, a pearl with no
 * prediction, timers merged into name tags, packets that change or remove a pearl, and flights
 * through water, bubble columns, honey, wind charges and players.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class WorldTest {
	private static double seconds(String text, String prefix) {
		// Pattern.quote makes the prefix literal, so characters such as "|" and "." in it are not
		// treated as regex operators; only the first match is read.
		Matcher m = Pattern.compile(Pattern.quote(prefix) + "([0-9.]+)s").matcher(text);
		return m.find() ? Double.parseDouble(m.group(1)) : -1;
	}

	@Test
	void hudShowsBothSlotsInEachFormatAndHidesWithF1() throws Exception {
		Game game = new Game(null);
		game.type("/EnderPearlETA_HUD_Settings secondpearl true", "throw 0 -60", "tick", "throw 0 -20", "tick");
		String hud = game.type("hud");
		// Both slots use the full text: slot 1 at y 292 and slot 2 12 px higher, at 280.
		assertTrue(hud.matches("(?s).*text \"Pearl will land in: [0-9.]+s\" at \\d+,292.*text \"Pearl will land in: [0-9.]+s\" at \\d+,280.*"), hud);
		// The "in: " prefix finds the first timer in the text, which is slot 1; it holds the pearl
		// thrown last, whose timer is under 2 s.
		assertTrue(seconds(hud, "at 245,292") < 0 && seconds(hud, "in: ") < 2.0, "slot 1 is the younger pearl\n" + hud);
		game.type("/EnderPearlETA_HUD_Settings mode short");
		assertTrue(game.type("tick", "hud").contains("text \"ETA: "));
		game.type("/EnderPearlETA_HUD_Settings mode time");
		assertTrue(game.type("tick", "hud").matches("(?s).*text \"[0-9.]+s\" at.*"));
		// With the HUD hidden, nothing at all is drawn.
		game.type("options hud_hidden true");
		assertTrue(game.type("hud").contains("nothing drawn"));
	}

	@Test
	void timerNamesThePlayerThePearlWillHit() throws Exception {
		Game game = new Game(null);
		// Steve stands five blocks ahead in the throw's path, so the label names him as the player
		// who will be hit.
		game.type("player Steve 0.5 64 5", "throw 0 0", "tick");
		assertTrue(game.type("hud").contains("text \"Pearl will hit Steve in: 0."));
		assertTrue(game.type("frame").contains("label \"Player | Pearl will hit Steve in: 0."));
	}

	@Test
	void pearlLabelsFollowTheirSettingsWithinSixtyFourBlocks() throws Exception {
		// The config passed as JSON sets red text (16733525 is 0xFF5555), an outline and a text
		// scale of 2.
		Game game = new Game("{\"nameplateColor\": 16733525, \"nameplateOutline\": true, \"nameplateTextScale\": 2.0}");
		game.type("player Steve 0.5 64 30", "throwas Steve 180 -30", "tick");
		String frame = game.type("frame");
		assertTrue(frame.contains("label \"Steve | Pearl will land in: "), frame);
		// The label uses the config red with a low alpha and a see-through dark background.
		assertTrue(frame.matches("(?s).*Steve \\| Pearl.*scale 0.0500 color #20FF5555 see-through background #3F000000.*"), frame);
		// The outline is four black copies; split drops trailing empty strings, so the count is
		// only right while the token does not end the text.
		assertEquals(4, frame.split("color #FF000000").length - 1, "outline\n" + frame);
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings show_owner false", "tick");
		assertTrue(game.type("frame").contains("label \"Pearl will land in: "));
		// Teleporting the player about 60 blocks back puts the pearl beyond the 64-block range.
		game.type("tp 0.5 64 -60", "tick");
		assertFalse(game.type("frame").contains("Pearl will land in"), "more than 64 blocks away");
		game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings enabled false", "tp 0.5 64 0.5", "tick");
		assertFalse(game.type("frame").contains("Pearl will land in"));
	}

	@Test
	void pearlWithoutPredictionIsCalculatingThenStuck() throws Exception {
		Game game = new Game(null);
		// At 30000 blocks up no landing can be predicted, so the label says it is calculating and
		// the HUD draws nothing.
		game.type("tp 0.5 30000 0.5", "throw 0 0", "tick");
		assertTrue(game.type("frame").contains("label \"Player | Calculating pearl ETA...\""));
		assertTrue(game.type("hud").contains("nothing drawn"));
		// After five more ticks with no prediction, the label switches to stuck.
		game.type("tick 5");
		assertTrue(game.type("frame").contains("label \"Player | Pearl stuck\""));
	}

	@Test
	void playerTimersMergeIntoTheNameTagOrRiseAboveIt() throws Exception {
		Game game = new Game(null);
		// Steve is visible and Alex is invisible; each of them throws a pearl.
		game.type("player Steve 3 64 10", "player Alex 6 64 4 invisible", "throwas Steve 180 -20", "throwas Alex 180 -40", "tick");
		String frame = game.type("frame");
		// Steve's timer joins his name tag, so no label reading just "Steve" exists.
		assertTrue(frame.contains("label \"Steve | 1.") && !frame.contains("label \"Steve\""), frame);
		// Alex's name is hidden, so only the timer label appears at his position.
		assertTrue(frame.matches("(?s).*label \"[0-9.]+s\" at \\(6.00, 66.*"), "an invisible player shows the timer alone\n" + frame);
		// With Y level 150 the timer is drawn apart, above Steve's name tag.
		game.type("/EnderPearlETA_Above_Player_Pearl_Settings y 150", "tick");
		frame = game.type("frame");
		assertTrue(frame.contains("label \"Steve\" at (3.00, 66."), frame);
		assertTrue(frame.matches("(?s).*label \"1.[0-9]+s\" at \\(3.00, 66.9.*"), "raised at Y level 150\n" + frame);
	}

	@Test
	void packetsReachTheClient() throws Exception {
		Game game = new Game(null);
		// Keeps only the id that follows "ender pearl #" in the throw output; the packet lines
		// refer to the pearl by it.
		String pearl = game.type("throw 0 -30", "tick").replaceAll("(?s).*ender pearl #(\\d+).*", "$1");
		double before = seconds(game.type("hud"), "in: ");
		// The velocity packet pushes the pearl up at 1.5, lengthening the flight by more than a
		// second.
		game.type("packet velocity " + pearl + " 0 1.5 0", "tick");
		double after = seconds(game.type("hud"), "in: ");
		assertTrue(after > before + 1.0, "the pushed pearl flies longer: " + before + " -> " + after);

		game.type("packet destroy " + pearl, "tick");
		double ghost = seconds(game.type("hud"), "in: ");
		// The HUD adds the wall-clock share of the tick since the last one (up to 0.05 s).
		assertEquals(after - 0.05, ghost, 0.06, "the gone pearl's timer runs on as a ghost");
		// After 100 ticks the ghost's impact time has passed.
		game.type("tick 100");
		assertTrue(game.type("hud").contains("nothing drawn"), "until its impact time");
	}

	/** Throws, reads the first prediction, then ticks until the pearl is gone: the two must agree. */
	private static void assertPredictionMatchesFlight(Game game, String... setup) {
		game.type(setup);
		double predicted = seconds(game.type("hud"), "in: ");
		assertTrue(predicted > 0, String.join(", ", setup));
		// Starts at 1 because the setup lines already ran one tick after the throw.
		int ticks = 1;
		// A pearl counts as still flying while either the entity or its label is listed.
		while (game.type("entities").contains("Ender Pearl") || game.type("entities").contains("| Pearl")) {
			game.type("tick");
			ticks++;
		}
		// Twenty ticks make one second; 0.16 s allows about three ticks of difference.
		assertEquals(predicted, ticks / 20.0, 0.16, String.join(", ", setup)); // 0.05 s of it: the tick's wall-clock share
	}

	@Test
	void predictionFollowsBlocksEntitiesAndWindCharges() throws Exception {
		Game game = new Game(null);
		assertPredictionMatchesFlight(game, "block 0 64 10 water", "block 0 65 10 water", "block 0 66 10 water", "throw 0 -10", "tick");
		assertPredictionMatchesFlight(game, "block 0 64 6 bubble_column_up", "block 0 65 6 bubble_column_up", "throw 0 10", "tick");
		assertPredictionMatchesFlight(game, "block 0 64 14 honey_block", "block 0 65 14 honey_block", "throw 0 -20", "tick");
		// A wind charge placed ahead of the player and moving down meets the pearl in flight.
		assertPredictionMatchesFlight(game, "throw 0 0", "wind 0.5 64.9 7.8 0 -0.2 0", "tick");
		// The pearl is thrown at y 100 and meets a breeze wind charge; the player teleports back
		// down before the flight is timed.
		assertPredictionMatchesFlight(game, "tp 0.5 100 0.5", "throw 0 0", "wind 0.5 100 3.5 1 0 0 breeze", "tick", "tp 0.5 64 0.5");
		assertPredictionMatchesFlight(game, "player Steve 0.5 64 9", "throw 0 5", "tick");
		// Looking straight down and throwing with no angle arguments uses the current look
		// direction.
		assertPredictionMatchesFlight(game, "tp 0.5 64 -3", "look 0 -90", "throw", "tick");
	}
}
