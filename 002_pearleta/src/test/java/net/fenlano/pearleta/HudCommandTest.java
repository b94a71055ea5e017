/*
 * Runs /ender_pearl_hud color, size and reset with their targets, and checks the replies, the live
 * config and the saved JSON. Targeting one pearl turns syncPearlSettings off, and targeting both
 * pearls turns it back on. Every rejected command must leave the saved text unchanged.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class HudCommandTest {
	@Test
	void colorSizeAndResetChangeAndSaveTheConfig() throws Exception {
		Game game = new Game(null);
		// "fa0" expands to #FFAA00, which is 16755200 in the saved JSON.
		assertTrue(game.type("/ender_pearl_hud color fa0 pearl 2").contains("[pearl_eta] Timer color set (pearl 2): #FFAA00."));
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(0xFFAA00, cfg.timerColor2);
		assertEquals(0xFFFFFF, cfg.timerColor);
		assertFalse(cfg.syncPearlSettings, "a single pearl turns sync off");
		assertTrue(Game.config().contains("\"timerColor2\": 16755200"));

		// "p1" is accepted as a short form of pearl 1; 150% becomes 1.5.
		assertTrue(game.type("/ender_pearl_hud size 150 p1").contains("Timer size set (pearl 1): 150%."));
		assertEquals(1.5f, cfg.textScale);
		// Color names are matched without regard to case: RED gives 0xFF5555 for both pearls.
		assertTrue(game.type("/ender_pearl_hud color RED").contains("Timer color set (both pearls): red."));
		assertEquals(0xFF5555, cfg.timerColor2);
		assertTrue(cfg.syncPearlSettings, "both pearls turn sync back on");

		// Only pearl 1's color and size are reset; pearl 2 keeps red until the plain reset.
		assertTrue(game.type("/ender_pearl_hud reset pearl 1").contains("Reset: pearl 1."));
		assertEquals(1.0f, cfg.textScale);
		assertEquals(0xFFFFFF, cfg.timerColor);
		assertEquals(0xFF5555, cfg.timerColor2);
		assertTrue(game.type("/ender_pearl_hud reset").contains("Reset: both pearls."));
		assertEquals(0xFFFFFF, cfg.timerColor2);
	}

	@Test
	void errorsAnswerAndChangeNothing() throws Exception {
		Game game = new Game(null);
		String before = Game.config();
		assertTrue(game.type("/ender_pearl_hud color red all").contains("Invalid target. Please use: both pearls, pearl 1, pearl 2."));
		// Reset's targets read "both" where color's read "both pearls".
		assertTrue(game.type("/ender_pearl_hud reset pearl 3").contains("Invalid target. Please use: both, pearl 1, pearl 2."));
		assertTrue(game.type("/ender_pearl_hud color zzz").contains("Unknown color. Use hex like #FFAA00 or names (press TAB)."));
		assertTrue(game.type("/ender_pearl_hud size 201").contains("Integer must not be more than 200, found 201"));
		// The color argument is a single word, so "#" stops parsing before any color lookup
		// happens.
		assertTrue(game.type("/ender_pearl_hud color #fa0").contains("Expected whitespace to end one argument"), "word() refuses #");
		assertEquals(before, Game.config());
		assertEquals(0xFFFFFF, PearlEtaClient.getConfig().timerColor);
	}

	@Test
	void tabSuggestsColoursAndTargets() throws Exception {
		Game game = new Game(null);
		// Three color names start with g, including both spellings of grey.
		assertTrue(game.type("tab /ender_pearl_hud color g").contains("suggestions: [gray] [green] [grey]"));
		assertTrue(game.type("tab /ender_pearl_hud size 120 ").contains("suggestions: [both pearls] [pearl 1] [pearl 2]"));
		assertTrue(game.type("tab /ender_pearl_hud reset pearl").contains("suggestions: [pearl 1] [pearl 2]"));
	}
}
