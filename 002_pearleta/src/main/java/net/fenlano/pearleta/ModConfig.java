/*
 * Keeps the client-side settings for two on-screen pearl timers and stores them as pretty-printed
 * JSON in the loader's config directory. load reads the file with Gson, fills in keys that older
 * files lack, clamps ranges, and applies the sync rule that copies the first timer's style onto
 * the second. It writes the file back when something was filled in or synced. save serializes the
 * whole object, and resetToDefaults restores every field in place without saving.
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
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; load and save both read and write this one file.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("pearl_eta.json");

    // Default Values
    public static final int   DEFAULT_X               = 0;
    /**
     * The two timers' default vertical offsets differ by 12 (-45 against -57), so their default
     * positions do not overlap.
     */
    public static final int   DEFAULT_Y               = -45;
    public static final int   DEFAULT_TIMER_COLOR     = 0xFFFFFF;
    public static final float DEFAULT_TEXT_SCALE      = 1.0f;
    /**
     * load clamps formatMode to 0..2, and the value 2 is tied to timeOnly.
     */
    public static final int   DEFAULT_FORMAT_MODE    = 0;
    /**
     * load clamps precision to 0..3.
     */
    public static final int   DEFAULT_PRECISION       = 2;
    public static final boolean DEFAULT_OUTLINE       = false;
    public static final int   DEFAULT_X2              = 0;
    public static final int   DEFAULT_Y2              = -57;
    public static final boolean DEFAULT_SYNC          = true;
    public static final boolean DEFAULT_ENABLE_SECOND_PEARL = false;
    public static final boolean DEFAULT_ADJUST_CHAT_OPACITY = false;

    // First Pearl settings
    public int xOffset               = DEFAULT_X;
    public int yOffset               = DEFAULT_Y;
    public int timerColor            = DEFAULT_TIMER_COLOR;
    public float textScale           = DEFAULT_TEXT_SCALE;
    public int formatMode            = DEFAULT_FORMAT_MODE;
    public int precision             = DEFAULT_PRECISION;
    public boolean outline           = DEFAULT_OUTLINE;

    // Second Pearl settings
    public int xOffset2              = DEFAULT_X2;
    public int yOffset2              = DEFAULT_Y2;
    public int timerColor2           = DEFAULT_TIMER_COLOR;
    public float textScale2          = DEFAULT_TEXT_SCALE;
    public int formatMode2           = DEFAULT_FORMAT_MODE;
    public int precision2            = DEFAULT_PRECISION;
    public boolean outline2          = DEFAULT_OUTLINE;

    /**
     * When true, load and resetToDefaults copy the first timer's style onto the second. Offsets
     * are not copied.
     */
    public boolean syncPearlSettings = DEFAULT_SYNC;
    public boolean enableSecondPearl = DEFAULT_ENABLE_SECOND_PEARL;

    public boolean adjustChatOpacity = DEFAULT_ADJUST_CHAT_OPACITY;

    /**
     * load uses this to choose formatMode 2 when a file has no formatMode key, then recomputes it,
     * so after load it is true only when formatMode is 2.
     */
    public boolean timeOnly = false;

    public void resetToDefaults() {
        xOffset                = DEFAULT_X;
        yOffset                = DEFAULT_Y;
        timerColor             = DEFAULT_TIMER_COLOR;
        textScale              = DEFAULT_TEXT_SCALE;
        formatMode            = DEFAULT_FORMAT_MODE;
        precision              = DEFAULT_PRECISION;
        outline                = DEFAULT_OUTLINE;

        xOffset2               = DEFAULT_X2;
        yOffset2               = DEFAULT_Y2;
        timerColor2            = DEFAULT_TIMER_COLOR;
        textScale2             = DEFAULT_TEXT_SCALE;
        formatMode2          = DEFAULT_FORMAT_MODE;
        precision2             = DEFAULT_PRECISION;
        outline2               = DEFAULT_OUTLINE;

        syncPearlSettings      = DEFAULT_SYNC;
        enableSecondPearl      = DEFAULT_ENABLE_SECOND_PEARL;
        adjustChatOpacity      = DEFAULT_ADJUST_CHAT_OPACITY;
        timeOnly               = false;

        // Apply sync if enabled
        if (syncPearlSettings) {
            // DEFAULT_SYNC is true, so this branch always runs after a reset, copying default
            // style onto default style.
            syncSecondStyleToFirst();
        }
    }

    // Helper method to sync second pearl settings from first
    public void syncSecondStyleToFirst() {
        timerColor2 = timerColor;
        textScale2 = textScale;
        formatMode2 = formatMode;
        precision2 = precision;
        outline2 = outline;
    }

    public static ModConfig load() {
        // With no file present, a default instance is written out before it is returned.
        if (!Files.exists(CONFIG_PATH)) {
            ModConfig cfg = new ModConfig();
            cfg.save();
            return cfg;
        }
        try {
            String json = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            // ModConfig has a no-arg constructor, so Gson starts from the field initializers, and
            // keys missing from the JSON keep their defaults.
            ModConfig cfg = GSON.fromJson(json, ModConfig.class);
            // A file that holds no JSON value makes fromJson return null; defaults are returned
            // and the file is not rewritten.
            if (cfg == null) {
                return new ModConfig();
            }
            boolean changed = false;

            // These are migration checks for upgrading users to ensure configs don't
            // break/weird things don't happen.
            if (!json.contains("\"timerColor\"")) {
                cfg.timerColor = DEFAULT_TIMER_COLOR;
                changed = true;
            }
            if (!json.contains("\"textScale\"")) {
                cfg.textScale = DEFAULT_TEXT_SCALE;
                changed = true;
            }
            if (!json.contains("\"formatMode\"")) {
                // Key checks are plain substring tests on the raw text. For example, a file with
                // "timeOnly": true and no "formatMode" key gets formatMode 2.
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
            if (!json.contains("\"timerColor2\"")) {
                // Missing second-timer style keys fall back to the first timer's loaded values
                // rather than to the defaults, so an older single-timer file keeps both timers
                // matching.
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

            // Clamp values
            cfg.textScale = clampScale(cfg.textScale);
            // For example, formatMode 5 becomes min(2, 5) = 2, and precision -1 becomes max(0, -1)
            // = 0.
            cfg.formatMode = clampInt(cfg.formatMode, 0, 2);
            cfg.precision = clampInt(cfg.precision, 0, 3);
            cfg.textScale2 = clampScale(cfg.textScale2);
            cfg.formatMode2 = clampInt(cfg.formatMode2, 0, 2);
            cfg.precision2 = clampInt(cfg.precision2, 0, 3);
            cfg.timeOnly = (cfg.formatMode == 2);

            // Apply sync if enabled
            if (cfg.syncPearlSettings) {
                cfg.syncSecondStyleToFirst();
                // changed is forced whenever sync is on, so with the default setting every
                // successful load rewrites the file.
                changed = true;
            }

            // Clamping by itself does not set changed, so an out-of-range value is fixed in memory
            // but stays in the file unless another change triggers a save.
            if (changed) {
                cfg.save();
            }
            return cfg;
        } catch (Exception e) {
            // Any read or parse failure yields defaults and leaves the file on disk untouched.
            return new ModConfig();
        }
    }

    public void save() {
        try {
            // createDirectories does nothing when the directory already exists.
            Files.createDirectories(CONFIG_PATH.getParent());
            String json = GSON.toJson(this);
            // Write failures are swallowed, so callers get no sign that the save failed.
            Files.writeString(CONFIG_PATH, json, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * NaN or infinity gives 1.0. Otherwise the value is clamped to 0.5..2.0, so 3.0 becomes 2.0
     * and 0.2 becomes 0.5.
     */
    public static float clampScale(float s) {
        if (Float.isNaN(s) || Float.isInfinite(s)) {
            return DEFAULT_TEXT_SCALE;
        }
        return Math.max(0.5f, Math.min(2.0f, s));
    }

    /**
     * Assumes min <= max; for example, clampInt(5, 0, 2) is max(0, min(2, 5)) = 2.
     */
    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
