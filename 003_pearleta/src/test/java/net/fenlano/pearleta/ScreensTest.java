/*
 * Each test opens the settings hub, works one settings screen through console clicks, scrolls,
 * drags and Esc, and then compares the screen dump with the live config and the saved file. HUD
 * Settings keeps its edits inside the screen until Save, while the other screens write edits into
 * the config at once and put back a snapshot when closed with Esc or Back. The tests also check
 * that buttons scrolled under a title or below the list ignore clicks, and that the hub opens
 * every screen and returns to the Mods list.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

/** Each test edits only its own screen's settings, since the JVM keeps one config for all of them. */
class ScreensTest {
	/**
	 * The screen dump quotes each widget label, so the label is wrapped in quotes to match a whole
	 * label rather than part of one.
	 */
	private static void assertShows(String screen, String... labels) {
		for (String label : labels) {
			assertTrue(screen.contains("\"" + label + "\""), label + " in\n" + screen);
		}
	}

	@Test
	void modMenuOpensTheHubWhichOpensEachScreenAndGoesBack() throws Exception {
		Game game = new Game(null);
		String hub = "[screen] opened \"Ender Pearl ETA Settings Menu\"";
		assertTrue(game.type("modmenu").contains(hub));
		for (String screen : List.of("HUD Settings", "Above Thrown Ender Pearls Settings", "Above Player Pearl HUD", "Landing Preview",
				"Pearl Landing Sound", "Experimental Settings")) {
			assertTrue(game.type("click " + screen).contains("[screen] opened \"" + screen + "\""), screen);
			assertTrue(game.type("key esc").contains(hub), screen);
		}
		// Close Settings closes every screen, while Back from the hub returns to the Mods list.
		assertTrue(game.type("click Close Settings").contains("[screen] closed"));
		game.type("modmenu");
		assertTrue(game.type("click Back").contains("[screen] opened \"Mods\""));
	}

	@Test
	void hudSettingsStayInTheScreenUntilSaved() throws Exception {
		Game game = new Game(null);
		game.type("modmenu", "click HUD Settings", "click Show 2nd Pearl", "click Timer Color", "click Timer Text Mode", "click Precision",
				"scroll 100 100 -6", "click Timer Outline", "click No Chat Background", "drag 300 295 330 275 right");
		String screen = game.type("screen");
		assertShows(screen, "Show 2nd Pearl in HUD: ON", "Timer Color: Yellow", "Timer Text Mode: Short", "Precision: 3 decimals",
				"Timer Outline: ON", "No Chat Background: ON", "X Offset: 30", "Y Offset: 65");
		// The preview draws both slots with a sample ETA of 1.230s at the chosen precision of 3.
		assertTrue(screen.contains("text \"ETA: 1.230s (P1)\"") && screen.contains("text \"ETA: 1.230s (P2)\""), screen);
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		// The config still holds the white colour because HUD edits stay inside the screen until
		// Save.
		assertEquals(0xFFFFFF, cfg.timerColor, "nothing reaches the config before Save");
		assertFalse(cfg.enableSecondPearl);

		// Esc discards the edits, so reopening the screen shows the saved values again.
		game.type("key esc", "click HUD Settings");
		assertShows(game.type("screen"), "Timer Color: White", "X Offset: 0");
		assertTrue(game.type("click Timer Color", "scroll 100 100 -10", "click Save & Back").contains("[screen] opened \"Ender Pearl ETA Settings Menu\""));
		assertEquals(0xFFD54A, cfg.timerColor);
		// Saving copies pearl 1's style into pearl 2 while styles are synced.
		assertEquals(0xFFD54A, cfg.timerColor2, "synced styles are copied on save");
		assertTrue(Game.config().contains("\"timerColor2\": 16766282"), Game.config());
	}

	@Test
	void aboveThrownPearlsEditLiveAndEscPutsTheSnapshotBack() throws Exception {
		Game game = new Game(null);
		// The click at 266,112 lands on the Text Size slider and sets 500%.
		game.type("modmenu", "click Above Thrown", "click Show Info", "click Text Color", "click Thrower Name Color", "click Precision",
				"click Timer Text Mode", "click Text Outline", "click Hide Thrower", "click Show Thrower", "click 266 112");
		String screen = game.type("screen");
		assertShows(screen, "Show Info Above Thrown Ender Pearls: OFF", "Text Size: 500%", "Text Color: Yellow", "Precision: 3 decimals",
				"Timer Text Mode: Short", "Text Outline: ON", "Show Thrower's Username: OFF");
		// With the thrower name off, the two options that depend on it are drawn inactive.
		assertTrue(screen.contains("\"Thrower Name Color: Match Pearl Timer\" at 20,158 250x20 inactive")
				&& screen.contains("\"Hide Thrower Name When Invisible: ON\" at 20,288 250x20 inactive"), screen);
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertFalse(cfg.nameplateEnabled, "edits reach the config while the screen is open");
		assertEquals(5.0f, cfg.nameplateTextScale);

		// Esc puts back the snapshot taken when the screen opened, undoing every live edit.
		game.type("key esc");
		assertTrue(cfg.nameplateEnabled && cfg.nameplateShowOwner && !cfg.nameplateOutline);
		assertEquals(1.0f, cfg.nameplateTextScale);
		assertEquals(0, cfg.nameplateFormatMode);
		// After scrolling, the click at 100,28 hits where the size slider now sits under the
		// title; Save & Quit then closes every screen instead of returning to the hub.
		assertTrue(game.type("click Above Thrown", "click Text Color", "scroll 100 100 -10", "click 100 28", "click Save & Quit").contains("[screen] closed"));
		assertEquals(1.0f, cfg.nameplateTextScale, "the Text Size slider scrolled under the title takes no click");
		assertTrue(Game.config().contains("\"nameplateColor\": 16766282"), Game.config());
	}

	@Test
	void playerPearlHudDragsTheTimerAndScrollsToItsButtons() throws Exception {
		Game game = new Game(null);
		// Dragging the preview timer 23 pixels up sets the level to 130, and the click at 24,106
		// sets the size to 50%.
		game.type("modmenu", "click Above Player", "drag 470 176 470 153", "click Timer Color", "click Player Name Color",
				"click Player Name Color", "click Precision", "click Timer Text Mode", "click Timer Outline", "click Hide Player Name When Invisible",
				"click Hide Player Name When Sneaking", "click 24 106", "click Above Player Pearl HUD");
		assertShows(game.type("screen"), "Y Level: 130 (Upper)", "Text Size: 50%", "Timer Color: Yellow", "Player Name Color: White",
				"Precision: 3 decimals", "Timer Text Mode: Full", "Timer Outline: ON", "Hide Player Name When Invisible: ON",
				"Hide Player Name When Sneaking: ON", "Above Player Pearl HUD: OFF");
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertEquals(130, cfg.playerHudYLevel);
		assertFalse(cfg.playerHudEnabled);

		// The console returns an empty string because nothing reacted to the click.
		assertEquals("", game.type("click Back"), "a button scrolled below the list takes no click");
		// Once scrolled into view, Back returns to the hub and, like Esc, restores the snapshot:
		// the level goes back to 100 and the HUD is on again.
		assertTrue(game.type("scroll 100 100 -10", "click Back").contains("opened \"Ender Pearl ETA Settings Menu\""));
		assertEquals(100, cfg.playerHudYLevel);
		assertTrue(cfg.playerHudEnabled);
		game.type("click Above Player", "click Timer Color", "scroll 100 100 -10", "click Save & Back");
		assertTrue(Game.config().contains("\"playerHudColor\": 16766282"), Game.config());
	}

	@Test
	void landingSoundTimingSliderWorksOnlyInCustom() throws Exception {
		Game game = new Game(null);
		// The click at 466,128 lands on the custom timing slider, which still reads 1.5 seconds
		// while the timing is not Custom.
		game.type("modmenu", "click Pearl Landing Sound", "click 466 128");
		assertShows(game.type("screen"), "Custom Timing: 1.5 seconds");
		// Two clicks on Notification Timing reach Custom, and then the same slider click sets 10.0
		// seconds; the click at 174,162 sets the volume to 0%.
		game.type("click Enable", "click Notification Timing", "click Notification Timing", "click 466 128",
				"click 174 162", "click Sound");
		assertShows(game.type("screen"), "Enable Landing Sound: ON", "Notification Timing: Custom", "Custom Timing: 10.0 seconds", "Volume: 0%",
				"Sound: Note Block Pling");
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		// resolveLandingSoundSeconds returns the custom value while Custom is chosen.
		assertEquals(10.0f, cfg.resolveLandingSoundSeconds());

		game.type("key esc");
		assertFalse(cfg.landingSoundEnabled);
		assertEquals(1.0f, cfg.resolveLandingSoundSeconds());
		assertEquals(1.0f, cfg.landingSoundVolume);
		game.type("click Pearl Landing Sound");
		Minecraft client = game.console.client();
		// The screen is laid out again for a 640×240 window, so less of the list fits on screen.
		client.gui.screen().init(client, 640, 240);
		// After scrolling, the click at 174,42 lands where the Volume slider sits under the
		// subtitle.
		game.type("scroll 320 150 -10", "click 174 42", "click Sound", "click Save & Back");
		assertEquals(1.0f, cfg.landingSoundVolume, "in a short window, the Volume slider scrolled under the subtitle takes no click");
		// A single click on Sound moves landingSoundType from its reset value to 1.
		assertTrue(Game.config().contains("\"landingSoundType\": 1"), Game.config());
	}

	@Test
	void experimentalWallToggleResetAndSave() throws Exception {
		Game game = new Game(null);
		game.type("modmenu", "click Experimental", "click Minemen");
		assertShows(game.type("screen"), "Minemen Wall Prediction: OFF");
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertFalse(cfg.minemenBounceWallEnabled);
		// Esc restores the snapshot, so the wall prediction is on again.
		game.type("key esc");
		assertTrue(cfg.minemenBounceWallEnabled);

		// Reset brings the wall prediction back to ON on the screen.
		game.type("click Experimental", "click Minemen", "click Reset");
		assertShows(game.type("screen"), "Minemen Wall Prediction: ON");
		game.type("click Minemen", "click Save & Quit");
		assertTrue(Game.config().contains("\"minemenBounceWallEnabled\": false"), Game.config());
	}

	@Test
	void landingPreviewEditsEveryFieldLiveResetsAndSaves() throws Exception {
		Game game = new Game(null);
		game.type("modmenu", "click Landing Preview", "click Show Landing", "click 266 112", "click Text Color", "click Thrower Name Color",
				"click Precision", "click Timer Text Mode", "click Show Landing Order", "click Text Outline", "click Hide Thrower",
				"click Show Thrower", "scroll 100 100 -10", "click Movement Arrow", "click Arrow Color", "click 266 234");
		String screen = game.type("screen");
		assertShows(screen, "Show Landing Preview: ON", "Text Size: 200%", "Text Color: Yellow", "Precision: 3 decimals", "Timer Text Mode: Full",
				"Show Landing Order: ON", "Text Outline: ON", "Hide Thrower Name When Invisible: ON", "Show Thrower's Username: OFF",
				"Movement Arrow: ON", "Arrow Color: Green", "Arrow Size: 200%");
		// After the scroll, the inactive name-colour button sits at y -22, above the visible list.
		assertTrue(screen.contains("\"Thrower Name Color: Match Text Color\" at 20,-22 250x20 inactive"), screen);
		// With the thrower name off, the preview label is one part: the order number and the full
		// text in the chosen colour.
		assertTrue(screen.contains("text \"1. Pearl will land in: 1.230s\" parts \"1. Pearl will land in: 1.230s\" #FFD54A"), screen);
		PearlEtaConfig cfg = PearlEtaClient.getConfig();
		assertTrue(cfg.landingPreviewEnabled && cfg.landingPreviewMovementArrow && cfg.landingPreviewShowOrder);
		assertEquals(2.0f, cfg.landingPreviewArrowScale);
		assertEquals(0x55FF55, cfg.landingPreviewArrowColor);

		game.type("key esc");
		// Esc puts back the state from before the screen opened, with every preview option off.
		assertFalse(cfg.landingPreviewEnabled || cfg.landingPreviewMovementArrow || cfg.landingPreviewShowOrder);
		assertEquals(1.0f, cfg.landingPreviewTextScale);
		assertTrue(cfg.landingPreviewShowOwner && cfg.landingPreviewOwnerColorMode == 0);

		game.type("click Landing Preview", "click Show Landing", "click Text Color", "click 266 112", "scroll 100 100 -10", "click Reset");
		assertShows(game.type("screen"), "Show Landing Preview: OFF", "Text Color: White", "Text Size: 100%");
		// Reset on this screen changes the live config at once, not only the screen.
		assertEquals(0xFFFFFF, cfg.landingPreviewColor, "the reset reaches the live config");
		game.type("scroll 100 100 10", "click Show Landing", "scroll 100 100 -10", "click Save & Back");
		assertTrue(Game.config().contains("\"landingPreviewEnabled\": true"), Game.config());
	}
}
