/*
 * Each test builds a Game from one JSON config string, types console lines that place players and
 * blocks, throw pearls, tick and send chat commands, and then matches the returned frame or screen
 * text with regexes. The first test follows the landing-preview labels through landing order,
 * owner colour, the movement arrow, hiding the owner when invisible, a honey block's top, and
 * switching off. The second checks that each settings root changes and saves its keys, that
 * invalid input leaves the saved file untouched, and that every root can reset. The third checks
 * tab suggestions and that a bare root opens its screen.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The landing preview and the settings commands; the config these start from is loaded once for the class. */
class LandingAndCommandsTest {
	/**
	 * The preview starts on, with the order number, the arrow and a fixed owner colour; that
	 * colour shows up as #FF5555 in the frame below, and a precision of 1 gives the one-decimal
	 * ETA that the regexes expect.
	 */
	private static final String CONFIG = "{\"landingPreviewEnabled\": true, \"landingPreviewShowOrder\": true, \"landingPreviewMovementArrow\": true,"
			+ " \"landingPreviewOwnerColorMode\": 2, \"landingPreviewOwnerColor\": 16733525, \"landingPreviewPrecision\": 1, \"landingPreviewFormatMode\": 1}";

	@Test
	void landingPreviewLabelsEachLandingInOrderWithItsOwnerAndArrow() throws Exception {
		Game game = new Game(CONFIG);
		// Steve throws first and the local player second, so after one tick two pearls are in
		// flight and the frame numbers their labels by landing time rather than by throw order.
		game.type("player Steve 3 64 10", "throwas Steve 180 -20", "throw 0 -30", "tick");
		String frame = game.type("frame");
		// (?s) lets .* run across the frame's lines; label 1 is Steve's pearl at x 3.00 with his
		// name in its own coloured part, and label 2 is the local "Player" at x 0.50.
		assertTrue(frame.matches("(?s).*text \"1\\. Steve \\| ETA: 1\\.[0-9]s\" parts \"1\\. \" #FFFFFF, \"Steve\" #FF5555, \" \\| ETA: 1\\.[0-9]s\" #FFFFFF at \\(3\\.00, 64\\.5.*"
				+ "text \"2\\. Player \\| ETA: 2\\.[0-9]s\" .* at \\(0\\.50, 64\\.5.*"), frame);
		assertFalse(frame.contains("geometry"), "no arrow while the throwers stand still\n" + frame);

		// Moving Steve by 0.3 between ticks gives him a velocity, and that movement is what brings
		// in the arrow's debug quads.
		game.type("player Steve 3.3 64 10", "tick");
		assertTrue(game.type("frame").contains("geometry debug_quads"), "a moving thrower gets the arrow");

		// With the hide option on and Steve invisible, label 1 drops both the name and the " | "
		// separator and keeps only the order and the ETA.
		game.type("/EnderPearlETA_Landing_Preview_Settings hide_owner_when_invisible true", "player Steve 3.3 64 10 invisible", "tick");
		assertTrue(game.type("frame").matches("(?s).*text \"1\\. ETA: 1\\.[0-9]s\".*"));
		// Pitch 90 throws straight down from y 70 onto the honey block at y 64, so the ETA is
		// under a second and the label stays at x 0.50.
		game.type("block 0 64 0 honey_block", "tp 0.5 70 0.5", "throw 0 90", "tick");
		assertTrue(game.type("frame").matches("(?s).*text \"1\\. Player \\| ETA: 0\\.[0-9]s\"[^\\n]* at \\(0\\.50, 65\\.59,.*"),
				"on the honey block's collision top, 1 px under its outline");
		// Disabling the preview removes every ETA label from the next frame.
		game.type("/EnderPearlETA_Landing_Preview_Settings enabled false", "tick");
		assertFalse(game.type("frame").contains("ETA:"));
	}

	@Test
	void sectionKeysChangeAndSaveAndTheErrorsChangeNothing() throws Exception {
		Game game = new Game(CONFIG);
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertTrue(game.type("/EnderPearlETA_Pearl_Landing_Sound_Settings enabled true").contains("Pearl Landing Sound set to true."));
		assertTrue(game.type("/EnderPearlETA_Experimental_Settings enabled false").contains("Minemen Wall Prediction set to false."));
		assertTrue(game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings hide_owner_when_invisible true").contains("set to true."));
		assertTrue(game.type("/EnderPearlETA_Above_Player_Pearl_Settings hide_name_when_invisible true").contains("set to true."));
		assertTrue(cfg.landingSoundEnabled && !cfg.minemenBounceWallEnabled && cfg.nameplateHideOwnerWhenInvisible && cfg.playerHudHideNameWhenInvisible);
		// Game.config() reads the saved file, so this line proves the change was written to disk
		// and not only set in memory.
		assertTrue(Game.config().contains("\"minemenBounceWallEnabled\": false"));

		// The colour is aimed at pearl 1 only, but styles are synced, so timerColor2 receives the
		// same value.
		assertTrue(game.type("/EnderPearlETA_HUD_Settings color orange p1").contains("Set color for pearl 1 to orange."));
		assertEquals(0xFFAA00, cfg.timerColor2, "synced styles follow pearl 1");
		// While styles are synced, a style command aimed at pearl 2 is refused with the synced
		// message instead of being applied.
		assertTrue(game.type("/EnderPearlETA_HUD_Settings precision 3 pearl 2").contains("Pearl 2 style is synced to Pearl 1."));
		// Turning sync off lets the next two commands change pearl 2 on its own.
		game.type("/EnderPearlETA_HUD_Settings syncstyle false");
		assertTrue(game.type("/EnderPearlETA_HUD_Settings mode short pearl 2").contains("Set display mode for pearl 2 to short."));
		assertTrue(game.type("/EnderPearlETA_HUD_Settings size 280 p2").contains("Set size for pearl 2 to 280%."));
		// The size is given in percent: 280 is stored as a scale of 2.8.
		assertEquals(2.8f, cfg.textScale2);
		String before = Game.config();
		assertTrue(game.type("/EnderPearlETA_HUD_Settings color mauve").contains("Invalid color."));
		assertTrue(game.type("/EnderPearlETA_HUD_Settings outline true pearl 9").contains("Invalid target."));
		assertTrue(game.type("/EnderPearlETA_HUD_Settings size 280").contains("Unknown command"), "280 is for pearl 2 alone");
		assertTrue(game.type("/EnderPearlETA_Above_Thrown_Ender_Pearls_Settings mode fast").contains("Invalid mode."));
		assertEquals(before, Game.config());

		// Every settings root accepts reset and answers with a message that ends in "to
		// defaults.".
		for (String root : new String[] {"HUD", "Above_Thrown_Ender_Pearls", "Above_Player_Pearl", "Landing_Preview", "Pearl_Landing_Sound", "Experimental"}) {
			assertTrue(game.type("/EnderPearlETA_" + root + "_Settings reset").contains("to defaults."), root);
		}
		// After the resets, sync and the wall prediction are back on, and the sound and preview
		// are back off; the preview is off even though CONFIG started it on.
		assertTrue(cfg.syncPearlSettings && cfg.minemenBounceWallEnabled && !cfg.landingSoundEnabled && !cfg.landingPreviewEnabled);
	}

	@Test
	void tabListsTheKeysInTheMixinsOrderAndBareRootsOpenTheirScreens() throws Exception {
		Game game = new Game(CONFIG);
		// A trailing space asks for the next word, and the keys are listed in the order the
		// suggestion code declares them.
		assertTrue(game.type("tab /EnderPearlETA_Above_Thrown_Ender_Pearls_Settings ").contains(
				"suggestions: [enabled] [color] [mode] [outline] [precision] [show_owner] [size] [hide_owner_when_invisible] [reset]"));
		// After a key and its value, the suggestions offer the pearl targets.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings mode short ").contains("suggestions: [both pearls] [pearl 1] [pearl 2]"));
		// A partial word narrows the suggestions to the keys that start with it.
		assertTrue(game.type("tab /EnderPearlETA_HUD_Settings c").contains("suggestions: [color]"));

		// Each pair holds a command root and the title of the screen that root opens.
		String[][] screens = {{"HUD", "HUD Settings"}, {"Above_Thrown_Ender_Pearls", "Above Thrown Ender Pearls Settings"},
				{"Above_Player_Pearl", "Above Player Pearl HUD"}, {"Landing_Preview", "Landing Preview"},
				{"Pearl_Landing_Sound", "Pearl Landing Sound"}, {"Experimental", "Experimental Settings"}};
		for (String[] screen : screens) {
			assertFalse(game.type("/EnderPearlETA_" + screen[0] + "_Settings").contains("[screen]"));
			assertTrue(game.type("tick").contains("opened \"" + screen[1] + "\""), screen[1]);
			// Esc from each screen leads to the settings hub.
			assertTrue(game.type("key esc").contains("opened \"Ender Pearl ETA Settings Menu\""), "over a fresh settings hub");
		}
	}
}
