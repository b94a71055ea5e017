/*
 * Drives the three EnderPearlETA settings commands through a Game that takes typed lines and
 * returns its output. It then checks the chat replies, the live config from
 * PearlEtaClient.getConfig() and the saved text from Game.config(). Each test builds its own Game
 * before reading the config. Commands that change a setting must save at once, and failed commands
 * must leave the saved text exactly as it was. Order matters in two ways: size limits and tab
 * usage follow the display mode only after a "tick" refreshes them, and syncstyle must be off
 * before one pearl can be styled alone.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class CommandsTest {
	/**
	 * Each prefix ends in a space so a subcommand can be appended straight after it.
	 */
	private static final String HUD = "/EnderPearlETA_HUD_Settings ";
	private static final String THROWN = "/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings ";
	private static final String PLAYER = "/EnderPearlETA_Above_Player_Pearl_Settings ";

	@Test
	void hudSettingsKeysChangeAndSave() throws Exception {
		Game game = new Game(null);
		ModConfig cfg = PearlEtaClient.getConfig();
		// "0f0" is short hex, each digit doubled, giving #00FF00; with sync on, the same value
		// lands in both timerColor and timerColor2.
		assertTrue(game.type(HUD + "color 0f0").contains("Set color for both pearls to #00FF00."));
		assertEquals(0x00FF00, cfg.timerColor2);
		assertTrue(game.type(HUD + "syncstyle false").contains("Sync style set to false."));
		// With sync now off, "p2" targets pearl 2 only, so timerColor keeps 0x00FF00 while
		// timerColor2 becomes orange, 0xFFAA00.
		assertTrue(game.type(HUD + "color orange p2").contains("Set color for pearl 2 to orange."));
		assertEquals(0x00FF00, cfg.timerColor);
		assertEquals(0xFFAA00, cfg.timerColor2);
		assertTrue(game.type(HUD + "mode short pearl 1").contains("Set display mode for pearl 1 to short."));
		assertEquals(1, cfg.formatMode);
		assertEquals(0, cfg.formatMode2);
		// 250% passes here only because pearl 1 was just put in short mode; it is stored as a
		// scale of 2.5.
		assertTrue(game.type(HUD + "size 250 pearl 1").contains("Set size for pearl 1 to 250%."));
		assertEquals(2.5f, cfg.textScale);
		assertTrue(game.type(HUD + "precision 0 2").contains("Set decimal precision for pearl 2 to 0."));
		assertTrue(game.type(HUD + "outline true").contains("Outline set to true."));
		assertTrue(cfg.outline && cfg.outline2);
		assertTrue(game.type(HUD + "secondpearl true").contains("Second pearl timer set to true."));
		// This is checked in the saved JSON rather than the live config, which shows the change
		// was written out at once.
		assertTrue(Game.config().contains("\"enableSecondPearl\": true"));
		assertTrue(game.type(HUD + "syncstyle true").contains("Sync style set to true."));
		// Sync was off while pearl 2 was set to orange, so turning it on must overwrite pearl 2's
		// color and scale with pearl 1's.
		assertEquals(0x00FF00, cfg.timerColor2, "turning sync on copies pearl 1's style");
		assertEquals(2.5f, cfg.textScale2);
		// Reset brings textScale back from 2.5 to 1.0, both in memory and on disk.
		assertTrue(game.type(HUD + "reset").contains("Reset HUD Settings to defaults."));
		assertEquals(1.0f, cfg.textScale);
		assertTrue(Game.config().contains("\"textScale\": 1.0"));
	}

	@Test
	void hudSettingsErrorsChangeNothing() throws Exception {
		Game game = new Game(null);
		// The saved text is captured here so the last assertion can show that no rejected command
		// wrote anything.
		String before = Game.config();
		assertTrue(game.type(HUD + "color red pearl 3").contains("Invalid target. Please use: both pearls, pearl 1, pearl 2."));
		// Sync is on in a fresh config, so a change aimed at pearl 2 alone is refused before the
		// color is applied.
		assertTrue(game.type(HUD + "color red pearl 2").contains("Pearl 2 style is synced to Pearl 1. Disable syncstyle before changing Pearl 2 alone."));
		assertTrue(game.type(HUD + "color blurple").contains("Invalid color. Use a named color or hex like #FFAA00."));
		assertTrue(game.type(HUD + "mode tiny").contains("Invalid mode. Use: full / short / time"));
		// In the default full mode the range is 50 to 200, so 250 fails while the argument is
		// being parsed.
		assertTrue(game.type(HUD + "size 250").contains("Integer must not be more than 200, found 250"), "Full mode allows 200% at most");
		assertTrue(game.type(HUD + "precision 4").contains("Integer must not be more than 3, found 4"));
		assertEquals(before, Game.config());
	}

	@Test
	void thrownAndPlayerSettingsKeys() throws Exception {
		Game game = new Game(null);
		ModConfig cfg = PearlEtaClient.getConfig();
		assertTrue(game.type(THROWN + "enabled false").contains("Above Thrown Ender Pearls set to false."));
		assertTrue(game.type(THROWN + "color aqua").contains("Set Above Thrown Ender Pearls text color to aqua."));
		assertTrue(game.type(THROWN + "size 400").contains("Integer must not be more than 300, found 400"), "Full mode: 300% at most");
		assertTrue(game.type(THROWN + "mode short").contains("Set Above Thrown Ender Pearls time text mode to short."));
		// The tick applies short mode to the size limit, which is why the same "size 400" that
		// failed above now passes and is stored as 4.0.
		game.type("tick");
		assertTrue(game.type(THROWN + "size 400").contains("Set Above Thrown Ender Pearls text size to 400%."));
		assertEquals(4.0f, cfg.nameplateTextScale);
		assertTrue(game.type(THROWN + "precision 1").contains("Set Above Thrown Ender Pearls decimal precision to 1."));
		assertTrue(game.type(THROWN + "show_owner false").contains("Show thrower's username set to false."));
		assertTrue(game.type(THROWN + "outline true").contains("Above Thrown Ender Pearls text outline set to true."));
		assertTrue(game.type(THROWN + "mode full").contains("mode to full."));
		// Switching back to full mode clamps 4.0 down to the 300% cap, which is 3.0.
		assertEquals(3.0f, cfg.nameplateTextScale, "the scale is clamped to the new mode's maximum");
		assertTrue(game.type(THROWN + "reset").contains("Reset Above Thrown Ender Pearls Settings to defaults."));
		assertTrue(cfg.nameplateEnabled && cfg.nameplateShowOwner);

		assertTrue(game.type(PLAYER + "enabled false").contains("Above Player Pearl HUD set to false."));
		assertTrue(game.type(PLAYER + "color pink").contains("Set Above Player Pearl HUD color to pink."));
		assertTrue(game.type(PLAYER + "size 150").contains("Set Above Player Pearl HUD size to 150%."));
		assertTrue(game.type(PLAYER + "precision 3").contains("Set Above Player Pearl HUD precision to 3."));
		assertTrue(game.type(PLAYER + "y 120").contains("Set Above Player Pearl HUD Y level to 120."));
		// The Y level has a floor of 100, so 99 fails parsing; 100 is also the value that reset
		// restores.
		assertTrue(game.type(PLAYER + "y 99").contains("Integer must not be less than 100, found 99"));
		assertTrue(game.type(PLAYER + "outline true").contains("Above Player Pearl HUD outline set to true."));
		// The failed color leaves the earlier pink, 0xFF55FF, in place.
		assertTrue(game.type(PLAYER + "color nope").contains("Invalid color."));
		assertEquals(0xFF55FF, cfg.playerHudColor);
		assertTrue(Game.config().contains("\"playerHudYLevel\": 120"));
		assertTrue(game.type(PLAYER + "reset").contains("Reset Above Player Pearl HUD to defaults."));
		assertEquals(100, cfg.playerHudYLevel);
	}

	@Test
	void bareRootsOpenTheirScreensOnTheNextTick() throws Exception {
		Game game = new Game(null);
		// A bare root prints no screen line on the same input; the screen only opens when the next
		// tick runs.
		assertFalse(game.type("/EnderPearlETA_Settings_Menu").contains("[screen]"));
		assertTrue(game.type("tick").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertTrue(game.type("/EnderPearlETA_HUD_Settings", "tick").contains("opened \"HUD Settings\""));
		assertTrue(game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings", "tick").contains("opened \"Above Thrown Ender Pearls Settings\""));
		assertTrue(game.type("/EnderPearlETA_Above_Player_Pearl_Settings", "tick").contains("opened \"Above Player Pearl HUD\""));
		// Scrolling down brings Back into view; Back from a screen opened by command leads to a
		// new hub.
		assertTrue(game.type("scroll 100 200 -10", "click Back").contains("opened \"Ender Pearl ETA Settings Menu\""), "their parent is a fresh hub");
	}

	@Test
	void tabSuggestsEveryArgumentAndFollowsTheModeAfterTheRefresh() throws Exception {
		Game game = new Game(null);
		// A "tab" line returns the suggestions for the partial input; "r" narrows the colors to
		// red alone.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings color r").contains("suggestions: [red]"));
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings color red ").contains("suggestions: [both pearls] [pearl 1] [pearl 2]"));
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings mode ").contains("suggestions: [full] [short] [time]"));
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings precision ").contains("suggestions: [0] [1] [2] [3]"));
		assertTrue(game.type("tab /EnderPearlETA_Above_Player_Pearl_Settings outline ").contains("suggestions: [false] [true]"));
		// Size is a free integer with no fixed choices, so tab shows its usage together with the
		// current range.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings size ").contains("usage: <size (50-200)>"));

		game.type("/EnderPearlETA_HUD_Settings syncstyle false", "/EnderPearlETA_HUD_Settings mode short pearl 1");
		// The mode has changed, but the command tree has not been rebuilt yet, so the usage still
		// shows 50-200.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings size ").contains("usage: <size (50-200)>"), "not before the refresh");
		game.type("tick");
		// After the tick the size argument splits in two: 50-200 applies to both pearls, and
		// 201-300 only with a pearl 1 target.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings size ").contains("usage: <size (50-200 for both)> <size (201-300 for pearl 1)>"));
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings size 250 ").contains("suggestions: [1] [p1] [pearl] [pearl1]"));
		// Without a target, 250 matches no branch, so the command fails as unknown instead of with
		// a range error.
		assertTrue(game.type(HUD + "size 250").contains("Unknown command"), "201-300 needs its pearl");
	}
}
