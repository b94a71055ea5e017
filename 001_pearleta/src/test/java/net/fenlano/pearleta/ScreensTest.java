/*
 * Opens the settings hub and its three child screens by command, through Mod Menu, clicks, keys
 * and scrolling, and checks where each one leads back to. "screen" returns a text dump of the
 * current widgets, so the asserts can match labels and positions. HUD Settings keeps its edits in
 * a buffer until Save. The thrown-pearl label screen writes to the config live and restores its
 * snapshot on Esc. The player timer screen saves on Save & Back. No Chat Background is checked
 * across ticks to show that the opacity is held at zero and later given back.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class ScreensTest {
	@Test
	void hubOpensEachScreenAndGoesBack() throws Exception {
		Game game = new Game(null);
		// HUD Settings is opened first so the hub opened next sits over it; the Back check near
		// the end relies on this.
		game.type("/EnderPearlETA_HUD_Settings", "tick");
		assertTrue(game.type("/EnderPearlETA_Settings_Menu", "tick").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertTrue(game.type("click Above Thrown Ender Pearls Settings").contains("opened \"Above Thrown Ender Pearls Settings\""));
		// Scrolling down ten notches brings the discard button into the viewport before it is
		// clicked.
		assertTrue(game.type("scroll 100 200 -10", "click Back (Discard").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertTrue(game.type("click Above Player Pearl HUD").contains("opened \"Above Player Pearl HUD\""));
		assertTrue(game.type("key esc").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertTrue(game.type("click HUD Settings").contains("opened \"HUD Settings\""));
		assertTrue(game.type("scroll 100 200 -10", "click Back (Discard").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertTrue(game.type("click Back").contains("opened \"HUD Settings\""), "the command's hub goes back to the screen it was opened over");
		// When the screen is opened from Mod Menu, Esc returns to the Mods screen instead of the
		// hub.
		assertTrue(game.type("modmenu", "key esc").contains("opened \"Mods\""));
	}

	@Test
	void hudSettingsAreBufferedUntilSave() throws Exception {
		Game game = new Game(null);
		// The drag moves the pearl preview 40 px to the right, so X Offset reads 40; the color and
		// mode clicks advance each one step.
		game.type("modmenu", "click HUD Settings", "click Show 2nd Pearl", "click Timer Color", "click Display Mode", "drag 300 295 340 275");
		String screen = game.type("screen");
		assertTrue(screen.contains("\"Timer Color: Yellow\"") && screen.contains("\"Display Mode: Short\"") && screen.contains("\"X Offset: 40\""), screen);
		assertTrue(screen.contains("text \"ETA: 1.23s (P1)\"") && screen.contains("text \"ETA: 1.23s (P2)\""), screen);
		// All of these changes are still only in the screen's buffer, so the config keeps the
		// default white.
		assertEquals(0xFFFFFF, PearlEtaClient.getConfig().timerColor, "nothing reaches the config before saving");
		assertTrue(game.type("scroll 100 200 -10", "click Back (Discard").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertFalse(PearlEtaClient.getConfig().enableSecondPearl);

		// The discard kept the config unchanged, so the reopened screen starts from white again
		// and this click once more gives Yellow.
		game.type("click HUD Settings", "click Timer Color", "scroll 100 200 -10");
		// Ten notches at 18 px would be 180 px, but scrolling stops at the panel's end, which
		// leaves Save & Back at y 272.
		assertTrue(game.type("screen").contains("button \"Save & Back\" at 20,272"), "the panel scrolls 18 px a notch, down to its end");
		game.type("click 100 25", "click Save & Back");
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(-45, cfg.yOffset, "the Y Offset slider scrolled under the title takes no click");
		assertEquals(0xFFD54A, cfg.timerColor);
		assertEquals(0xFFD54A, cfg.timerColor2, "synced styles");
		assertTrue(Game.config().contains("\"timerColor\": 16766282"));
	}

	@Test
	void noChatBackgroundHoldsTheOpacityAtZeroAndRestoresIt() throws Exception {
		Game game = new Game(null);
		// The opacity starts at 0.7 so the test can see that value stored and later brought back.
		game.type("options text_background_opacity 0.7", "modmenu", "click HUD Settings", "scroll 100 200 -10", "click No Chat Background");
		assertTrue(game.type("click Save & Quit").contains("[screen] closed"));
		assertEquals(0.0, game.console.client().field_1690.method_42550().method_41753(), "applied at once");
		assertTrue(Game.config().contains("\"savedChatBackgroundOpacity\": 0.7"));
		// The option is set to 0.4 and a tick runs, to show the mod forces the opacity back to
		// zero on each tick while the setting is on.
		game.type("options text_background_opacity 0.4", "tick");
		assertEquals(0.0, game.console.client().field_1690.method_42550().method_41753(), "held at zero every tick");
		// Turning the setting off again restores 0.7 and resets the stored value to -1.0.
		game.type("modmenu", "click HUD Settings", "scroll 100 200 -10", "click No Chat Background", "click Save & Quit");
		assertEquals(0.7, game.console.client().field_1690.method_42550().method_41753(), 1.0E-9, "the saved opacity comes back");
		assertTrue(Game.config().contains("\"savedChatBackgroundOpacity\": -1.0"));
		game.type("options text_background_opacity 0.4", "tick");
		assertEquals(0.4, game.console.client().field_1690.method_42550().method_41753(), 1.0E-9, "with adjust off, the user's opacity stays");
	}

	@Test
	void thrownLabelScreenAppliesLiveAndRestoresOnEscape() throws Exception {
		Game game = new Game(null);
		// Text Color and Time Text Mode each move one step, to yellow and short; the click at
		// 268,112 lands on the Text Size slider, which reaches 500% in short mode.
		game.type("modmenu", "click Above Thrown", "click Text Color", "click Time Text Mode", "click 268 112");
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(0xFFD54A, cfg.nameplateColor, "applied while the screen is open");
		String screen = game.type("screen");
		assertTrue(screen.contains("slider \"Text Size: 500%\"") && screen.contains("text \"PearlThrower | ETA: 1.23s\""), screen);
		// Two more mode clicks cycle back to full, whose cap of 300% clamps the 500%.
		game.type("click Time Text Mode", "click Time Text Mode");
		assertEquals(3.0f, cfg.nameplateTextScale, "back in Full mode the size is clamped to 300%");
		assertTrue(game.type("key esc").contains("opened \"Ender Pearl ETA Settings Menu\""));
		// Esc puts back the snapshot taken when the screen opened, so both the white color and the
		// 1.0 scale return even though they were applied live.
		assertEquals(0xFFFFFF, cfg.nameplateColor, "Esc restores the snapshot");
		assertEquals(1.0f, cfg.nameplateTextScale);

		// This time Save & Quit runs, so the toggled Show Info is kept and written out.
		game.type("click Above Thrown", "click Show Info", "click Save & Quit");
		assertFalse(cfg.nameplateEnabled);
		assertTrue(Game.config().contains("\"nameplateEnabled\": false"));
	}

	@Test
	void playerTimerScreenEditsLevelAndResets() throws Exception {
		Game game = new Game(null);
		// The click at 288,144 sets the Y Level slider to 150; the Outline and Precision clicks
		// move them to ON and 3 decimals.
		game.type("modmenu", "click Above Player Pearl HUD", "click 288 144", "click Timer Outline", "click Precision");
		String screen = game.type("screen");
		assertTrue(screen.contains("slider \"Y Level: 150 (Upper)\"") && screen.contains("\"Timer Outline: ON\"")
				&& screen.contains("\"Precision: 3 decimals\""), screen);
		assertTrue(screen.contains("text \"1.230s\""), "raised alone above the sample player\n" + screen);
		assertEquals(150, PearlEtaClient.getConfig().playerHudYLevel);
		// Reset returns the level to 100 on the screen, and Save & Back writes it to the config.
		game.type("click Reset Above Player", "click Save & Back");
		assertEquals(100, PearlEtaClient.getConfig().playerHudYLevel);
		assertTrue(Game.config().contains("\"playerHudYLevel\": 100"));
	}
}
