/*
 * Starts a Game with no config, a partial config and a malformed config, and checks the loaded
 * values and what ends up saved. Missing keys are filled in and written back, and out-of-range
 * values are clamped. A file that fails to parse gives defaults and is left in place.
 */
package net.fenlano.pearleta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import standin.intermediary.Game;

class StartAndConfigTest {
	@Test
	void startLogsTheGreetingAndWritesDefaultConfigWhenMissing() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The greeting goes to standard error, so the stream is captured here; the finally puts it
		// back even if start fails.
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			new Game(null);
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(StandardCharsets.UTF_8).contains("INFO pearl_eta - Hello Fabric world!"), log.toString(StandardCharsets.UTF_8));
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(-45, cfg.yOffset);
		assertEquals(-57, cfg.yOffset2);
		assertTrue(Game.config().contains("\"syncPearlSettings\": true"));
	}

	@Test
	void loadFillsMissingKeysClampsAndMigratesTimeOnly() throws Exception {
		// Precision 9 clamps to 3 and scale 7.0 to 2.0; the colour 255 and the legacy timeOnly
		// flag are copied to pearl 2 even with sync off.
		new Game("{\"timerColor\": 255, \"timeOnly\": true, \"precision\": 9, \"textScale\": 7.0, \"syncPearlSettings\": false}");
		ModConfig cfg = PearlEtaClient.getConfig();
		assertEquals(2, cfg.formatMode, "legacy timeOnly becomes Time Only");
		assertEquals(3, cfg.precision);
		assertEquals(2.0f, cfg.textScale);
		assertEquals(255, cfg.timerColor2, "pearl 2 inherits pearl 1's colour");
		assertEquals(2, cfg.formatMode2);
		assertTrue(Game.config().contains("\"timerColor2\": 255"), "filled keys are written back");
	}

	@Test
	void malformedConfigGivesDefaultsAndIsNotOverwritten() throws Exception {
		new Game("{\"xOffset\": oops");
		assertEquals(0, PearlEtaClient.getConfig().xOffset);
		assertEquals(-45, PearlEtaClient.getConfig().yOffset);
		// The broken text stays exactly as it was written.
		assertEquals("{\"xOffset\": oops", Game.config());
	}
}
