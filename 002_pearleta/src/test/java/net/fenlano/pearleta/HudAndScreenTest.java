/*
 * Checks the single-screen setup: HUD drawing in a given style, the /ender_pearl_hud settings
 * screen and the Mod Menu entry. The screen keeps its edits to itself until Save & Quit. Save &
 * Quit writes the config and returns to wherever the screen was opened from.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class HudAndScreenTest {
	@Test
	void hudDrawsWithTheConfiguredStyle() throws Exception {
		// Sync is off, so pearl 1's own style is used: green text, short mode, no decimals,
		// outline and scale 2.
		Game game = new Game("{\"syncPearlSettings\": false, \"xOffset\": 40, \"yOffset\": -100, \"timerColor\": 65280,"
				+ " \"formatMode\": 1, \"precision\": 0, \"outline\": true, \"textScale\": 2.0}");
		game.type("throw 0 -40", "tick");
		String hud = game.type("hud");
		// The count of black copies drawn around the text.
		assertEquals(4, hud.split("color #000000").length - 1, "outline: four black copies\n" + hud);
		// "ETA: 2s" is 42 px wide, 84 at scale 2: x = 320 - 42 + 40; y = 360 - 23 - 100, halved and doubled
		assertTrue(hud.matches("(?s).*text \"ETA: [0-9]s\" at 318,236 scale 2.00 color #00FF00.*"), hud);
	}

	@Test
	void settingsScreenEditsDragsResetsAndSaves() throws Exception {
		Game game = new Game(null);
		game.type("throw 0 -30", "tick");
		assertTrue(game.type("/ender_pearl_hud", "tick").contains("[screen] opened \"Pearl ETA Settings\""));
		// While the settings screen is open, the HUD timer is not drawn.
		assertFalse(game.type("hud").contains("Pearl will land in"), "the HUD hides behind its own settings screen");

		// With sync off and Editing on Pearl 2, the mode, precision and outline changes go to
		// pearl 2; the scroll brings the outline button into view.
		game.type("click Show 2nd Pearl", "click Sync styles", "click Editing", "click Display Mode", "click Precision", "scroll 100 200 -6", "click Timer Outline");
		String screen = game.type("screen");
		assertTrue(screen.contains("\"Show 2nd Pearl in HUD: ON\""), screen);
		assertTrue(screen.contains("\"Editing: Pearl 2\""), screen);
		assertTrue(screen.contains("\"Display Mode: Short\"") && screen.contains("\"Precision: 3 decimals\"")
				&& screen.contains("\"Timer Outline: ON\""), screen);
		// Precision 3 shows the sample 1.23 as 1.230.
		assertTrue(screen.contains("text \"ETA: 1.230s (P2)\""), screen);

		game.type("drag 300 295 330 275");
		screen = game.type("screen");
		// Dragging the pearl 1 preview 30 px right and 20 px up switches Editing back to pearl 1:
		// X is 30, and Y is -45 - 20 = -65.
		assertTrue(screen.contains("\"Editing: Pearl 1\"") && screen.contains("X Offset 30") && screen.contains("Y Offset -65"), screen);
		assertEquals(0, PearlEtaClient.getConfig().xOffset, "nothing is saved before Save & Quit");

		game.type("click Reset");
		assertTrue(game.type("screen").contains("X Offset 0"));
		// After Reset, a 40 px drag to the right gives the X Offset of 40 that is later saved.
		game.type("drag 300 295 340 295");
		assertTrue(game.type("scroll 100 200 -10", "click Save & Quit").contains("[screen] closed"));
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(40, cfg.xOffset);
		// The pearl 2 precision and the second-pearl flag set earlier are saved along with the
		// offset.
		assertEquals(3, cfg.precision2);
		assertTrue(cfg.enableSecondPearl);
		assertTrue(Game.config().contains("\"xOffset\": 40"));
	}

	@Test
	void modMenuOpensTheScreenOverItsOwn() throws Exception {
		Game game = new Game(null);
		assertTrue(game.type("modmenu").contains("[screen] opened \"Pearl ETA Settings\""));
		game.type("click Timer Color");
		// Because the screen was opened from Mod Menu, Save & Quit returns to the Mods screen
		// instead of closing.
		assertTrue(game.type("scroll 100 200 -10", "click Save & Quit").contains("[screen] opened \"Mods\""));
		assertEquals(0xFFD54A, PearlEtaClient.getConfig().timerColor, "White is followed by Yellow");
	}
}
