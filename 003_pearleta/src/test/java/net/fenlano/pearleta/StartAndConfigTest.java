/*
 * The first test starts the game and checks that the start writes the config, that the client
 * keeps a single config object, and that each mixin accessor, render-state field and injector
 * reached its target class. The other three tests skip the game: they write a config file and call
 * PearlEtaConfig.loadConfig directly, checking that missing keys are filled in and values clamped,
 * that the wall-revision migration turns the wall on only once, and that unreadable text gives
 * defaults without the file being rewritten.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fenlano.pearleta.mixin.client.ClientWorldAccessor;
import net.fenlano.pearleta.mixin.client.ProjectileEntityAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** The config tests load files directly; only the start test starts the game (and loads the client's config). */
class StartAndConfigTest {
	@Test
	void startWritesTheConfigAndEveryMixinReachesItsTarget() throws Exception {
		Game game = new Game(null);
		// The start writes a config file that already carries wall revision 2.
		assertTrue(Game.config().contains("\"minemenWallStableRevision\": 2"), Game.config());
		assertSame(PearlEtaClient.getConfig(), PearlEtaClient.getConfig());

		game.type("player Steve 3 64 3", "throw 0 -30", "tick 3");
		Minecraft client = game.console.client();
		List<Entity> tickOrder = new ArrayList<>();
		((ClientWorldAccessor) (Object) client.level).pearlEta$getEntityList().forEach(tickOrder::add);
		assertEquals(client.level.entitiesForRendering(), tickOrder);
		// After three ticks the pearl has left its thrower, as the accessor reports.
		assertTrue(((ProjectileEntityAccessor) tickOrder.get(2)).pearlEta$hasLeftOwner(), "the pearl is clear of its thrower");
		// The mixin adds the PearlEtaRenderState interface to every EntityRenderState, so a plain
		// render state can be cast to it.
		PearlEtaRenderState state = (PearlEtaRenderState) new EntityRenderState();
		state.pearlEta$setEntity(tickOrder.get(2), 0.5f);
		assertSame(tickOrder.get(2), state.pearlEta$getEntity());

		for (Class<?> target : List.of(CommandSuggestions.class, AvatarRenderer.class, EntityRenderer.class, LevelRenderer.class)) {
			// Each target class has gained at least one method whose name carries the pearlEta$
			// prefix.
			assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("pearlEta$")), target + " has its injector");
		}
		// With no timers the name tag passes through the redirect unchanged.
		assertTrue(game.type("frame").contains("name tag \"Steve\" at (3.00, 66.30, 3.00) see-through"));
	}

	@Test
	void loadFillsMissingKeysAndClamps() throws Exception {
		// timeOnly is given without formatMode, textScale and precision are out of range, no
		// pearl-2 keys are present, and the level, volume and preview colour are invalid.
		Game.writeConfig("{\"timerColor\": 255, \"timeOnly\": true, \"textScale\": 7.0, \"precision\": 9, \"syncPearlSettings\": false,"
				+ " \"landingPreviewTextScale\": 1.7, \"nameplateFormatMode\": 1, \"nameplateTextScale\": 4.5, \"playerHudYLevel\": 500,"
				+ " \"landingSoundVolume\": -2, \"landingPreviewColor\": -1}");
		PearlEtaConfig cfg = PearlEtaConfig.loadConfig();
		assertEquals(2, cfg.formatMode, "a file with timeOnly and no formatMode gets Time Only");
		assertEquals(3.0f, cfg.textScale, "Time Only allows 300%");
		assertEquals(3, cfg.precision);
		assertEquals(255, cfg.timerColor2, "pearl 2 inherits pearl 1's colour");
		assertEquals(2, cfg.formatMode2);
		// With no arrow scale in the file, the arrow follows the preview text scale of 1.7.
		assertEquals(1.7f, cfg.landingPreviewArrowScale, "a missing arrow scale follows the preview text scale");
		assertEquals(4.5f, cfg.nameplateTextScale, "Short allows 500%");
		// 500 is clamped down to 150.
		assertEquals(150, cfg.playerHudYLevel);
		assertEquals(0.0f, cfg.landingSoundVolume);
		// -1 is out of range, so the default white is used.
		assertEquals(0xFFFFFF, cfg.landingPreviewColor);
		// Loading writes the completed config back to the file.
		assertTrue(Game.config().contains("\"timerColor2\": 255") && Game.config().contains("\"playerHudEnabled\": true"), Game.config());
	}

	@Test
	void wallRevisionMigrationTurnsTheWallOnOnce() throws Exception {
		// A file at revision 1 gets the wall turned on and its revision raised to 2; a file
		// already at revision 2 keeps its off setting.
		Game.writeConfig("{\"minemenBounceWallEnabled\": false, \"minemenWallStableRevision\": 1}");
		PearlEtaConfig cfg = PearlEtaConfig.loadConfig();
		assertTrue(cfg.minemenBounceWallEnabled);
		assertTrue(Game.config().contains("\"minemenWallStableRevision\": 2"), Game.config());
		Game.writeConfig("{\"minemenBounceWallEnabled\": false, \"minemenWallStableRevision\": 2}");
		assertFalse(PearlEtaConfig.loadConfig().minemenBounceWallEnabled, "a later choice of off survives");
	}

	@Test
	void unreadableFilesGiveDefaultsAndAreLeftAlone() throws Exception {
		// Empty text, a JSON null and a cut-off object each load the default yOffset of -45, and
		// the file keeps its text unchanged.
		for (String text : List.of("", "null", "{\"xOffset\": oops")) {
			Game.writeConfig(text);
			assertEquals(-45, PearlEtaConfig.loadConfig().yOffset, text);
			assertEquals(text, Game.config());
		}
	}
}
