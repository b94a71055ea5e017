/*
 * Keeps the client-side settings for three displays: two pearl timer lines, the nameplate text and
 * the player HUD. These settings are stored as pretty-printed JSON in the loader's config
 * directory. load() parses the file and fills in any missing keys with defaults. It then clamps
 * ranges, re-derives the legacy timeOnly flag and, when syncing is on, copies the first line's
 * style onto the second, and it writes the file back if anything changed. The reset methods change
 * fields only in memory, so callers must call save() to persist them. A single instance is meant
 * to be shared and mutated by the settings screens.
 */
package net.fenlano.pearleta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ModConfig {
    /**
     * Gson skips static fields by default, so only the public instance fields below, including the
     * legacy timeOnly flag, end up in the JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class is initialised; load and save both use this single path.
     */
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("pearl_eta.json");

    public static final int DEFAULT_X = 0;
    /**
     * The second line's default Y below is 12 lower than this one (-57 versus -45), so the two
     * lines do not overlap by default.
     */
    public static final int DEFAULT_Y = -45;
    public static final int DEFAULT_TIMER_COLOR = 0xFFFFFF;
    public static final float DEFAULT_TEXT_SCALE = 1.0f;
    /** Format mode 0 to 2; 2 = time only. */
    public static final int DEFAULT_FORMAT_MODE = 0;
    public static final int DEFAULT_PRECISION = 2;
    public static final boolean DEFAULT_OUTLINE = false;
    public static final int DEFAULT_X2 = 0;
    public static final int DEFAULT_Y2 = -57;
    public static final boolean DEFAULT_SYNC = true;
    public static final boolean DEFAULT_ENABLE_SECOND_PEARL = false;
    public static final boolean DEFAULT_ADJUST_CHAT_OPACITY = false;

    public static final boolean DEFAULT_NAMEPLATE_ENABLED = true;
    public static final int DEFAULT_NAMEPLATE_COLOR = 0xFFFFFF;
    public static final float DEFAULT_NAMEPLATE_SCALE = 1.0f;
    public static final int DEFAULT_NAMEPLATE_PRECISION = 2;
    public static final boolean DEFAULT_NAMEPLATE_OUTLINE = false;
    public static final int DEFAULT_NAMEPLATE_FORMAT_MODE = 0;
    public static final boolean DEFAULT_NAMEPLATE_SHOW_OWNER = true;

    public static final boolean DEFAULT_PLAYER_HUD_ENABLED = true;
    public static final int DEFAULT_PLAYER_HUD_COLOR = 0xFFFFFF;
    public static final float DEFAULT_PLAYER_HUD_SCALE = 1.0f;
    public static final int DEFAULT_PLAYER_HUD_PRECISION = 2;
    public static final boolean DEFAULT_PLAYER_HUD_OUTLINE = false;
    /** Vertical placement level: 100 = default placement, up to 150. */
    public static final int DEFAULT_PLAYER_HUD_Y_LEVEL = 100;

    /**
     * Position and style of the first timer line; when syncPearlSettings is true, this style is
     * the source that the second line copies.
     */
    public int xOffset = DEFAULT_X;
    public int yOffset = DEFAULT_Y;
    public int timerColor = DEFAULT_TIMER_COLOR;
    public float textScale = DEFAULT_TEXT_SCALE;
    public int formatMode = DEFAULT_FORMAT_MODE;
    public int precision = DEFAULT_PRECISION;
    public boolean outline = DEFAULT_OUTLINE;

    /**
     * The second line has its own position, but its style fields are overwritten whenever
     * syncSecondStyleToFirst runs.
     */
    public int xOffset2 = DEFAULT_X2;
    public int yOffset2 = DEFAULT_Y2;
    public int timerColor2 = DEFAULT_TIMER_COLOR;
    public float textScale2 = DEFAULT_TEXT_SCALE;
    public int formatMode2 = DEFAULT_FORMAT_MODE;
    public int precision2 = DEFAULT_PRECISION;
    public boolean outline2 = DEFAULT_OUTLINE;

    public boolean syncPearlSettings = DEFAULT_SYNC;
    public boolean enableSecondPearl = DEFAULT_ENABLE_SECOND_PEARL;
    public boolean adjustChatOpacity = DEFAULT_ADJUST_CHAT_OPACITY;

    public boolean nameplateEnabled = DEFAULT_NAMEPLATE_ENABLED;
    public int nameplateColor = DEFAULT_NAMEPLATE_COLOR;
    public float nameplateTextScale = DEFAULT_NAMEPLATE_SCALE;
    public int nameplatePrecision = DEFAULT_NAMEPLATE_PRECISION;
    public boolean nameplateOutline = DEFAULT_NAMEPLATE_OUTLINE;
    public int nameplateFormatMode = DEFAULT_NAMEPLATE_FORMAT_MODE;
    public boolean nameplateShowOwner = DEFAULT_NAMEPLATE_SHOW_OWNER;

    public boolean playerHudEnabled = DEFAULT_PLAYER_HUD_ENABLED;
    public int playerHudColor = DEFAULT_PLAYER_HUD_COLOR;
    public float playerHudTextScale = DEFAULT_PLAYER_HUD_SCALE;
    public int playerHudPrecision = DEFAULT_PLAYER_HUD_PRECISION;
    public boolean playerHudOutline = DEFAULT_PLAYER_HUD_OUTLINE;
    public int playerHudYLevel = DEFAULT_PLAYER_HUD_Y_LEVEL;

    /** Saved chat background opacity; negative = not saved. */
    public double savedChatBackgroundOpacity = -1.0;

    /** Legacy: maps to formatMode 2 when loading old configs. */
    public boolean timeOnly;

    /**
     * Covers only the timer-line group. It also clears the saved chat opacity to the "not saved"
     * value of -1 and clears timeOnly, while nameplate and HUD fields are left alone.
     */
    public void resetPearlEtaToDefaults() {
        xOffset = DEFAULT_X;
        yOffset = DEFAULT_Y;
        timerColor = DEFAULT_TIMER_COLOR;
        textScale = DEFAULT_TEXT_SCALE;
        formatMode = DEFAULT_FORMAT_MODE;
        precision = DEFAULT_PRECISION;
        outline = DEFAULT_OUTLINE;
        xOffset2 = DEFAULT_X2;
        yOffset2 = DEFAULT_Y2;
        timerColor2 = DEFAULT_TIMER_COLOR;
        textScale2 = DEFAULT_TEXT_SCALE;
        formatMode2 = DEFAULT_FORMAT_MODE;
        precision2 = DEFAULT_PRECISION;
        outline2 = DEFAULT_OUTLINE;
        syncPearlSettings = DEFAULT_SYNC;
        enableSecondPearl = DEFAULT_ENABLE_SECOND_PEARL;
        adjustChatOpacity = DEFAULT_ADJUST_CHAT_OPACITY;
        savedChatBackgroundOpacity = -1;
        timeOnly = false;
        // Reads the flag that was just reset, so with DEFAULT_SYNC true the second line's style
        // ends up equal to the first line's defaults.
        if (syncPearlSettings) {
            syncSecondStyleToFirst();
        }
    }

    public void resetNameplateToDefaults() {
        nameplateEnabled = DEFAULT_NAMEPLATE_ENABLED;
        nameplateColor = DEFAULT_NAMEPLATE_COLOR;
        nameplateTextScale = DEFAULT_NAMEPLATE_SCALE;
        nameplatePrecision = DEFAULT_NAMEPLATE_PRECISION;
        nameplateOutline = DEFAULT_NAMEPLATE_OUTLINE;
        nameplateFormatMode = DEFAULT_NAMEPLATE_FORMAT_MODE;
        nameplateShowOwner = DEFAULT_NAMEPLATE_SHOW_OWNER;
    }

    public void resetPlayerHudToDefaults() {
        playerHudEnabled = DEFAULT_PLAYER_HUD_ENABLED;
        playerHudColor = DEFAULT_PLAYER_HUD_COLOR;
        playerHudTextScale = DEFAULT_PLAYER_HUD_SCALE;
        playerHudPrecision = DEFAULT_PLAYER_HUD_PRECISION;
        playerHudOutline = DEFAULT_PLAYER_HUD_OUTLINE;
        playerHudYLevel = DEFAULT_PLAYER_HUD_Y_LEVEL;
    }

    /**
     * Resets all three groups in memory; nothing is written until save() is called.
     */
    public void resetToDefaults() {
        resetPearlEtaToDefaults();
        resetNameplateToDefaults();
        resetPlayerHudToDefaults();
    }

    /** First pearl = source of truth; second line mirrors when synced. */
    public void syncSecondStyleToFirst() {
        // Copies only colour, scale, format mode, precision and outline; xOffset2 and yOffset2
        // stay independent.
        timerColor2 = timerColor;
        textScale2 = textScale;
        formatMode2 = formatMode;
        precision2 = precision;
        outline2 = outline;
    }

    /**
     * With no file present, the defaults are written out immediately, so the next load finds a
     * complete file.
     */
    public static ModConfig load() {
        if (!Files.exists(CONFIG_PATH)) {
            ModConfig cfg = new ModConfig();
            cfg.save();
            return cfg;
        }
        try {
            String json = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            ModConfig cfg = GSON.fromJson(json, ModConfig.class);
            // Gson returns null for empty content, so an empty file yields fresh defaults without
            // being rewritten.
            if (cfg == null) {
                return new ModConfig();
            }
            // Set whenever a key is backfilled or the style is synced, and it decides whether the
            // file is rewritten at the end.
            boolean changed = false;
            // A key counts as present if its quoted name appears anywhere in the raw text. A
            // missing key sets changed, so the rewritten file gains it.
            if (!json.contains("\"timerColor\"")) {
                cfg.timerColor = DEFAULT_TIMER_COLOR;
                changed = true;
            }
            if (!json.contains("\"textScale\"")) {
                cfg.textScale = DEFAULT_TEXT_SCALE;
                changed = true;
            }
            if (!json.contains("\"formatMode\"")) {
                // Older files stored only timeOnly; a true value there becomes format mode 2,
                // which is time only.
                cfg.formatMode = cfg.timeOnly ? 2 : DEFAULT_FORMAT_MODE;
                changed = true;
            }
            if (!json.contains("\"precision\"")) {
                cfg.precision = DEFAULT_PRECISION;
                changed = true;
            }
            if (!json.contains("\"outline\"")) {
                cfg.outline = DEFAULT_OUTLINE;
                changed = true;
            }
            if (!json.contains("\"xOffset2\"")) {
                cfg.xOffset2 = DEFAULT_X2;
                changed = true;
            }
            if (!json.contains("\"yOffset2\"")) {
                cfg.yOffset2 = DEFAULT_Y2;
                changed = true;
            }
            // Missing second-line style keys copy the first line's values, which are resolved in
            // the blocks above. These blocks must therefore stay after the first-line blocks.
            if (!json.contains("\"timerColor2\"")) {
                cfg.timerColor2 = cfg.timerColor;
                changed = true;
            }
            if (!json.contains("\"textScale2\"")) {
                cfg.textScale2 = cfg.textScale;
                changed = true;
            }
            if (!json.contains("\"formatMode2\"")) {
                cfg.formatMode2 = cfg.formatMode;
                changed = true;
            }
            if (!json.contains("\"precision2\"")) {
                cfg.precision2 = cfg.precision;
                changed = true;
            }
            if (!json.contains("\"outline2\"")) {
                cfg.outline2 = cfg.outline;
                changed = true;
            }
            if (!json.contains("\"syncPearlSettings\"")) {
                cfg.syncPearlSettings = DEFAULT_SYNC;
                changed = true;
            }
            if (!json.contains("\"nameplateEnabled\"")) {
                cfg.nameplateEnabled = DEFAULT_NAMEPLATE_ENABLED;
                changed = true;
            }
            if (!json.contains("\"nameplateColor\"")) {
                cfg.nameplateColor = DEFAULT_NAMEPLATE_COLOR;
                changed = true;
            }
            if (!json.contains("\"nameplateTextScale\"")) {
                cfg.nameplateTextScale = DEFAULT_NAMEPLATE_SCALE;
                changed = true;
            }
            if (!json.contains("\"nameplatePrecision\"")) {
                cfg.nameplatePrecision = DEFAULT_NAMEPLATE_PRECISION;
                changed = true;
            }
            if (!json.contains("\"nameplateOutline\"")) {
                cfg.nameplateOutline = DEFAULT_NAMEPLATE_OUTLINE;
                changed = true;
            }
            if (!json.contains("\"nameplateFormatMode\"")) {
                cfg.nameplateFormatMode = DEFAULT_NAMEPLATE_FORMAT_MODE;
                changed = true;
            }
            if (!json.contains("\"nameplateShowOwner\"")) {
                cfg.nameplateShowOwner = DEFAULT_NAMEPLATE_SHOW_OWNER;
                changed = true;
            }
            if (!json.contains("\"playerHudEnabled\"")) {
                cfg.playerHudEnabled = DEFAULT_PLAYER_HUD_ENABLED;
                changed = true;
            }
            if (!json.contains("\"playerHudColor\"")) {
                cfg.playerHudColor = DEFAULT_PLAYER_HUD_COLOR;
                changed = true;
            }
            if (!json.contains("\"playerHudTextScale\"")) {
                cfg.playerHudTextScale = DEFAULT_PLAYER_HUD_SCALE;
                changed = true;
            }
            if (!json.contains("\"playerHudPrecision\"")) {
                cfg.playerHudPrecision = DEFAULT_PLAYER_HUD_PRECISION;
                changed = true;
            }
            if (!json.contains("\"playerHudOutline\"")) {
                cfg.playerHudOutline = DEFAULT_PLAYER_HUD_OUTLINE;
                changed = true;
            }
            if (!json.contains("\"playerHudYLevel\"")) {
                cfg.playerHudYLevel = DEFAULT_PLAYER_HUD_Y_LEVEL;
                changed = true;
            }
            if (!json.contains("\"adjustChatOpacity\"")) {
                cfg.adjustChatOpacity = DEFAULT_ADJUST_CHAT_OPACITY;
                changed = true;
            }
            if (!json.contains("\"savedChatBackgroundOpacity\"")) {
                cfg.savedChatBackgroundOpacity = -1;
                changed = true;
            }
            // Each format mode is clamped before its scale because the scale ceiling depends on
            // the mode. For example, textScale 2.5 with formatMode 0 becomes 2.0, but with mode 1
            // it stays 2.5. Clamping alone does not set changed.
            cfg.formatMode = clampInt(cfg.formatMode, 0, 2);
            cfg.textScale = clampScale(cfg.textScale, cfg.formatMode);
            cfg.precision = clampInt(cfg.precision, 0, 3);
            cfg.formatMode2 = clampInt(cfg.formatMode2, 0, 2);
            cfg.textScale2 = clampScale(cfg.textScale2, cfg.formatMode2);
            cfg.precision2 = clampInt(cfg.precision2, 0, 3);
            cfg.nameplateFormatMode = clampInt(cfg.nameplateFormatMode, 0, 2);
            cfg.nameplateTextScale = clampNameplateScale(cfg.nameplateTextScale, cfg.nameplateFormatMode);
            cfg.nameplatePrecision = clampInt(cfg.nameplatePrecision, 0, 3);
            cfg.playerHudTextScale = clampPlayerHudScale(cfg.playerHudTextScale);
            cfg.playerHudPrecision = clampInt(cfg.playerHudPrecision, 0, 3);
            cfg.playerHudYLevel = clampPlayerHudYLevel(cfg.playerHudYLevel);
            // timeOnly is always recomputed from the clamped mode, so a stale value in the file
            // has no effect after loading.
            cfg.timeOnly = cfg.formatMode == 2;
            // While syncing is on, changed is forced, so the file is rewritten on every load.
            if (cfg.syncPearlSettings) {
                cfg.syncSecondStyleToFirst();
                changed = true;
            }
            if (changed) {
                cfg.save();
            }
            return cfg;
        } catch (Exception e) {
            return new ModConfig();
        }
    }

    /**
     * Creates the config directory if needed. An IOException is swallowed, so a failed write gives
     * the caller no signal and the in-memory values remain.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            String json = GSON.toJson(this);
            Files.writeString(CONFIG_PATH, json, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Scale range depends on format mode; mode 0 allows a smaller maximum. */
    public static float clampScale(float s, int formatMode) {
        // NaN or infinite scales fall back to 1.0 instead of propagating into the min/max clamp.
        if (Float.isNaN(s) || Float.isInfinite(s)) {
            return DEFAULT_TEXT_SCALE;
        }
        // The mode is clamped first, so -3 behaves like 0 (max 2.0) and 7 like 2 (max 3.0). The
        // result always lies in [0.5, max], so 0.2 becomes 0.5.
        float maxScale = clampInt(formatMode, 0, 2) == 0 ? 2.0f : 3.0f;
        return Math.max(0.5f, Math.min(maxScale, s));
    }

    /**
     * Uses mode 0, so the ceiling is 2.0.
     */
    public static float clampScale(float s) {
        return clampScale(s, DEFAULT_FORMAT_MODE);
    }

    /**
     * Same scheme as clampScale but with higher ceilings: 3.0 in mode 0 and 5.0 otherwise, with a
     * floor of 0.5.
     */
    public static float clampNameplateScale(float s, int formatMode) {
        if (Float.isNaN(s) || Float.isInfinite(s)) {
            return DEFAULT_NAMEPLATE_SCALE;
        }
        float maxScale = clampInt(formatMode, 0, 2) == 0 ? 3.0f : 5.0f;
        return Math.max(0.5f, Math.min(maxScale, s));
    }

    /**
     * The range is fixed at 0.5 to 2.0 and does not depend on any format mode.
     */
    public static float clampPlayerHudScale(float s) {
        if (Float.isNaN(s) || Float.isInfinite(s)) {
            return DEFAULT_PLAYER_HUD_SCALE;
        }
        return Math.max(0.5f, Math.min(2.0f, s));
    }

    /** Persisted menu value; use {@link #isPlayerHudDefaultPlacement} to detect the default placement. */
    public static int clampPlayerHudYLevel(int yLevel) {
        // Levels below 100 become 100, which is the default placement, and levels above 150 become
        // 150.
        return clampInt(yLevel, 100, 150);
    }

    /**
     * Compares after clamping, so any level at or below 100, such as 90, counts as the default
     * placement.
     */
    public static boolean isPlayerHudDefaultPlacement(int yLevel) {
        return clampPlayerHudYLevel(yLevel) == DEFAULT_PLAYER_HUD_Y_LEVEL;
    }

    /** Extra height above the default placement, rising linearly from 0.15 at level 101 to 0.75 at level 150. */
    public static double playerHudExtraHeight(int yLevel) {
        // The result jumps from 0 at level 100 to 0.15 at level 101. Each further level adds
        // 0.6/49 ≈ 0.01224, so 125 gives about 0.444 and 150 (or anything above) gives 0.75.
        int clamped = clampPlayerHudYLevel(yLevel);
        if (clamped == DEFAULT_PLAYER_HUD_Y_LEVEL) {
            return 0.0;
        }
        double maxHeight = 0.75;
        // Equals 0.15, the height at level 101.
        double minHeight = 0.3 * 0.5;
        return minHeight + (clamped - 101) * ((maxHeight - minHeight) / 49.0);
    }

    /**
     * Assumes min <= max; if min > max, the result is always min.
     */
    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
