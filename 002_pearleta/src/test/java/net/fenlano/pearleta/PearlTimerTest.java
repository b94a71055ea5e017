/*
 * Checks the HUD's first timer against real flights, and checks the second pearl slot.
 * assertPredictionMatchesFlight throws, ticks once and reads the timer. It then counts ticks until
 * the Ender Pearl entity is gone and expects ticks / 20 to match within 0.06 s, and a tick later
 * the timer must be gone. Blocks placed between calls stay, so each flight may pass through every
 * medium added so far.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class PearlTimerTest {
	/**
	 * Matches only the full-mode text; firstTimer returns -1 when no such timer is shown.
	 */
	private static final Pattern TIMER = Pattern.compile("text \"Pearl will land in: ([0-9.]+)s\"");

	private static double firstTimer(String hud) {
		Matcher m = TIMER.matcher(hud);
		return m.find() ? Double.parseDouble(m.group(1)) : -1;
	}

	/** Throws, reads the first prediction, then ticks until the pearl is gone: the two must agree. */
	private static void assertPredictionMatchesFlight(Game game, String throwLine) {
		game.type(throwLine, "tick");
		double predicted = firstTimer(game.type("hud"));
		assertTrue(predicted > 0, "a timer is shown");
		// Counting starts at 0 after the tick in which the prediction was read.
		int ticks = 0;
		while (game.type("entities").contains("Ender Pearl")) {
			game.type("tick");
			ticks++;
		}
		assertEquals(predicted, ticks / 20.0, 0.06, throwLine);
		assertEquals(-1, firstTimer(game.type("tick", "hud")), "the timer is cleared once the pearl landed");
	}

	@Test
	void timerCountsDownAndMatchesTheFlightThroughEachMedium() throws Exception {
		Game game = new Game(null);
		assertPredictionMatchesFlight(game, "throw 0 -30");
		game.type("block 0 64 12 water", "block 0 65 12 water", "block 0 66 12 water");
		assertPredictionMatchesFlight(game, "throw 0 -10");
		game.type("block 0 64 6 bubble_column_up", "block 0 65 6 bubble_column_up");
		assertPredictionMatchesFlight(game, "throw 0 10");
		// Cobweb and powder snow slow the pearl, which the prediction must include.
		game.type("block 0 65 3 cobweb", "block 0 64 3 powder_snow");
		assertPredictionMatchesFlight(game, "throw 0 30");

		game.type("throw 0 -45", "tick");
		double first = firstTimer(game.type("hud"));
		double next = firstTimer(game.type("tick", "hud"));
		// One tick later the timer must have dropped by 0.05 s, give or take 0.011.
		assertEquals(first - 0.05, next, 0.011, "one tick is 0.05 s");
	}

	@Test
	void secondPearlHasItsOwnSlotOnlyWhenEnabled() throws Exception {
		// The second pearl starts disabled, and pearl 2 is in time-only mode, so its text has no
		// prefix.
		Game game = new Game("{\"enableSecondPearl\": false, \"syncPearlSettings\": false, \"formatMode2\": 2}");
		game.type("throw 0 -20", "tick", "throw 0 -60", "tick");
		String hud = game.type("hud");
		assertEquals(1, hud.split("Pearl will land in").length - 1, hud);
		// This is set straight on the live config without a save, and the next "hud" already draws
		// slot 2.
		PearlEtaClient.getConfig().enableSecondPearl = true;
		hud = game.type("hud");
		Matcher second = Pattern.compile("text \"([0-9.]+)s\" at \\d+,280").matcher(hud);
		assertTrue(second.find(), hud);
		assertTrue(firstTimer(hud) < 2.0 && Double.parseDouble(second.group(1)) > 3.5, "pearl 1 is the one thrown first\n" + hud);

		hud = game.type("tick 40", "hud");
		// Forty ticks are 2.0 s: pearl 1 has landed, so slot 1 now holds pearl 2, whose earlier
		// value minus 2.0 is expected.
		assertEquals(Double.parseDouble(second.group(1)) - 2.0, firstTimer(hud), 0.06, "pearl 2 moves up with its own time\n" + hud);
	}
}
