/*
 * Both tests work the HUD settings screen through console clicks, scrolls and drags and then read
 * the screen text, the live config or the saved file. The first checks how style sync decides
 * which pearl an edit or a reset reaches, and that the Full text mode caps the size slider at
 * 200%. The second checks that No Chat Background forces the game's text-background opacity to 0,
 * keeps the user's value in savedChatBackgroundOpacity while it is on, and puts that value back
 * and writes it to options.txt when switched off.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.OptionInstance;

/** Both tests may save the HUD settings; each checks only what it set, so they run in any order. */
class ScreenRulesTest {
	@Test
	void hudStylesFollowSyncAndTheSizeLimitOfEachMode() throws Exception {
		Game game = new Game(null);
		// Show 2nd Pearl is turned on, Editing selects pearl 2, and a click at 24,206 sets a
		// slider; afterwards the screen shows "Y Offset: -400".
		game.type("modmenu", "click HUD Settings", "click Show 2nd Pearl", "click Editing", "click Timer Color", "click 24 206");
		assertTrue(game.type("screen").contains("\"Y Offset: -400\""));
		// Scrolling down brings Reset Pearl 2 into view.
		game.type("scroll 100 100 -10", "click Reset Pearl 2");
		String screen = game.type("screen");
		// With styles synced, resetting pearl 2 brings its Y offset back to 57 and leaves the
		// colour and the Editing label as they were.
		assertTrue(screen.contains("\"Editing: Pearl 2 (style synced)\"") && screen.contains("\"Timer Color: Yellow\"")
				&& screen.contains("\"Y Offset: 57\""), "a synced reset of pearl 2 resets its position only\n" + screen);

		// With sync off, the next colour and mode clicks change pearl 2 alone, and the click at
		// 256,245 sets its size to 300%.
		game.type("scroll 100 100 10", "click Sync styles", "click Timer Color", "click Timer Text Mode", "click 256 245");
		assertTrue(game.type("screen").contains("\"Text Size: 300%\""));
		// Two more clicks cycle to Full, and the size drops to 200%.
		game.type("click Timer Text Mode", "click Timer Text Mode");
		assertTrue(game.type("screen").contains("\"Text Size: 200%\""), "Full caps the size at 200%");
		game.type("scroll 100 100 -10", "click Save & Back");
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertEquals(0xFFD54A, cfg.timerColor, "unsynced edits stay with the selected pearl");
		assertEquals(0x55FFFF, cfg.timerColor2);
		assertEquals(2.0f, cfg.textScale2);
		// The screen shows "57" while the config holds -57 for the same offset.
		assertEquals(-57, cfg.yOffset2);
	}

	@Test
	void noChatBackgroundHoldsTheOptionAtZeroUntilSwitchedOff() throws Exception {
		Game game = new Game(null);
		OptionInstance<Double> opacity = game.console.client().options.textBackgroundOpacity();
		// Saving with the option off leaves the user's 0.3 opacity in place.
		game.type("options text_background_opacity 0.3", "modmenu", "click HUD Settings", "scroll 100 100 -10", "click Save & Back");
		assertEquals(0.3, opacity.get(), "switched off with nothing saved, the user's opacity stays");

		// Switching the option on drops the opacity to 0 and stores the previous 0.3 in the config
		// file.
		game.type("click HUD Settings", "scroll 100 100 -10", "click No Chat Background", "click Save & Back");
		assertEquals(0.0, opacity.get());
		assertTrue(Game.config().contains("\"savedChatBackgroundOpacity\": 0.3"), Game.config());
		// Even after the option is changed back to 0.6, saving any of the other screens applies
		// the zero again.
		for (String screen : List.of("Above Thrown Ender Pearls Settings", "Landing Preview", "Pearl Landing Sound", "Experimental Settings")) {
			game.type("options text_background_opacity 0.6", "click " + screen, "scroll 100 100 -10", "click Save & Back");
			assertEquals(0.0, opacity.get(), "saving " + screen + " applies it too");
		}

		game.type("click HUD Settings", "scroll 100 100 -10", "click No Chat Background", "click Save & Back");
		assertEquals(-1.0, PearlEtaClient.getConfig().savedChatBackgroundOpacity, "switched off, the saved opacity is used up");
		assertEquals(0.3, opacity.get(), "and comes back, to stay with nothing saved");
		// The restored opacity is also written to the game's options.txt, found next to the config
		// directory.
		assertTrue(Files.readString(Game.CONFIG.getParent().resolveSibling("options.txt")).contains("textBackgroundOpacity:0.3"));
	}
}
