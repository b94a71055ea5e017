/*
 * Holds every display, sound and wall setting as public fields and stores them as pretty-printed
 * JSON in pearl_eta.json inside the Fabric config directory. loadConfig writes defaults when the
 * file is absent. Otherwise it parses the file, fills in each key the text lacks (some derived
 * from older keys), clamps numeric fields into range, derives timeOnly, and copies the primary
 * pearl's appearance to the second pearl when syncing is on. It rewrites the file when a key was
 * missing or syncing ran. Callers change fields directly and call save to persist, and the reset
 * methods only touch fields in memory. The static clamp and label helpers and the resolve methods
 * apply the same ranges the loader enforces.
 */
package net.fenlano.pearleta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class PearlEtaConfig {
    /**
     * Pretty printing keeps the saved file readable; Gson writes every non-transient instance
     * field, so adding a public field adds a key to the file.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so the Fabric loader must already be available; save and
     * loadConfig both use this single path.
     */
    private static final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("pearl_eta.json");

    // Predicted landing preview
    public boolean landingPreviewEnabled = false;
    /**
     * When an older file lacks the arrow scale key, loadConfig copies the clamped preview text
     * scale into the arrow scale.
     */
    public boolean landingPreviewMovementArrow = false;
    public int landingPreviewArrowColor = 0x20DFFF; // 0xRRGGBB
    public float landingPreviewArrowScale = 1.0f; // 0.5..2.0
    public boolean landingPreviewShowOrder = false;
    public int landingPreviewColor = 0xFFFFFF; // 0xRRGGBB
    public float landingPreviewTextScale = 1.0f;
    public int landingPreviewPrecision = 2; // 0..3
    public int landingPreviewFormatMode = 2; // 0=Full, 1=Short, 2=Time Only
    public boolean landingPreviewOutline = false;

    // Owner label on the predicted landing preview.
    public boolean landingPreviewShowOwner = true;
    public boolean landingPreviewHideOwnerWhenInvisible = false;
    public int landingPreviewOwnerColorMode = 0; // 0..2
    /**
     * Read only when the owner color mode is 2; loadConfig masks it to 24 bits.
     */
    public int landingPreviewOwnerColor = 0xFFFFFF; // 0xRRGGBB

    // Primary pearl HUD
    public int xOffset = 0;
    public int yOffset = -45;
    public int timerColor = 0xFFFFFF;   // 0xRRGGBB
    /**
     * loadConfig clamps this with clampScaleForMode after formatMode itself is clamped, since the
     * allowed maximum depends on the mode.
     */
    public float textScale = 1.0f;      // 0.5..2.0 for Full, 0.5..3.0 otherwise
    public int formatMode = 0;          // 0=Full, 1=Short, 2=Time Only
    public int precision = 2;           // 0..3
    public boolean outline = false;

    // Secondary pearl HUD
    public int xOffset2 = 0;
    public int yOffset2 = -57;
    public int timerColor2 = 0xFFFFFF;
    public float textScale2 = 1.0f;
    public int formatMode2 = 0;
    public int precision2 = 2;
    public boolean outline2 = false;
    /**
     * When true, loadConfig and resetPearlDefaults copy color, scale, format, precision and
     * outline from the primary HUD to the second; offsets and the enable flag stay separate.
     */
    public boolean syncPearlSettings = true;
    public boolean enableSecondPearl = false;
    public boolean adjustChatOpacity = false;
    public boolean nameplateEnabled = true;
    public int nameplateColor = 0xFFFFFF; // 0xRRGGBB
    /**
     * Allowed range depends on nameplateFormatMode: 0.5..3.0 for Full, 0.5..5.0 otherwise.
     */
    public float nameplateTextScale = 1.0f;
    public int nameplatePrecision = 2; // 0..3
    public boolean nameplateOutline = false;
    public int nameplateFormatMode = 0; // 0=Full, 1=Short, 2=Time Only

    // Pearl owner shown on the countdown nameplate.
    public boolean nameplateShowOwner = true;
    public boolean nameplateHideOwnerWhenInvisible = false;
    public int nameplateOwnerColorMode = 0; // 0=White, 1=Nameplate color, 2=Custom
    public int nameplateOwnerColor = 0xFFFFFF; // 0xRRGGBB, used by custom mode

    // Player info HUD. These default on.
    public boolean playerHudEnabled = true;
    public int playerHudColor = 0xFFFFFF; // 0xRRGGBB
    public int playerHudNameColorMode = 0; // 0=White, 1=HUD color, 2=Custom
    public int playerHudNameColor = 0xFFFFFF; // 0xRRGGBB, used by custom mode
    public boolean playerHudHideNameWhenInvisible = false;
    public boolean playerHudHideNameWhenSneaking = false;
    public float playerHudTextScale = 1.0f;
    /**
     * Clamped to 0..3 on load.
     */
    public int playerHudPrecision = 2;
    public int playerHudFormatMode = 2; // 0=Full, 1=Short, 2=Time Only
    public boolean playerHudOutline = false;
    public int playerHudYLevel = 100;   // 100..150, 100 = default HUD position

    // Landing sound alert
    public boolean landingSoundEnabled = false;
    public int landingSoundTimingMode = 1; // 0=0.5s, 1=1.0s, 2=2.0s, 3=Custom
    public float landingSoundCustomSeconds = 1.5f; // Used only when Timing=Custom.
    public float landingSoundVolume = 1.0f; // 0.0..1.0
    public int landingSoundType = 0; // 0..6
    /**
     * Forced back to true on load whenever the revision below is missing or under 2, regardless of
     * the saved value.
     */
    public boolean minemenBounceWallEnabled = true;
    /**
     * Not reset by resetMinemenBounceWallDefaults; only loadConfig raises it, to 2.
     */
    public int minemenWallStableRevision = 2;

    /**
     * Transient, so Gson neither writes nor reads these; each load or new instance starts with
     * empty lists.
     */
    public transient List<Object> pendingObjects = new ArrayList<>();
    public transient List<Object> trackedObjects = new ArrayList<>();
    /**
     * Defaults to -1.0 and is reset to -1.0 by loadConfig when the key is absent; no reset method
     * touches it.
     */
    public double savedChatBackgroundOpacity = -1.0;

    /**
     * Recomputed on every successful load as formatMode == 2, so the saved value only matters when
     * the file lacks formatMode.
     */
    public boolean timeOnly = false;

    /**
     * Clamps the mode into 0..2 first, so out-of-range modes fall to the nearest label:
     * formatEtaLabel("1.25s", 1) gives "ETA: 1.25s", mode 7 returns "1.25s" alone, and mode -1
     * gets the full sentence.
     */
    public static String formatEtaLabel(String timeOnlyText, int formatMode) {
        return switch (Math.max(0, Math.min(2, formatMode))) {
            case 0 -> "Pearl will land in: " + timeOnlyText;
            case 1 -> "ETA: " + timeOnlyText;
            default -> timeOnlyText;
        };
    }

    /**
     * Restores both pearl HUDs, the sync and second-pearl flags, chat opacity adjustment and
     * timeOnly in memory only; callers must call save to persist, and savedChatBackgroundOpacity
     * is left alone.
     */
    public void resetPearlDefaults() {
        xOffset = 0;
        yOffset = -45;
        timerColor = 0xFFFFFF;
        textScale = 1.0f;
        formatMode = 0;
        precision = 2;
        outline = false;
        xOffset2 = 0;
        yOffset2 = -57;
        timerColor2 = 0xFFFFFF;
        textScale2 = 1.0f;
        formatMode2 = 0;
        precision2 = 2;
        outline2 = false;
        syncPearlSettings = true;
        enableSecondPearl = false;
        adjustChatOpacity = false;
        timeOnly = false;
        if (syncPearlSettings) {
            syncSecondPearlSettings();
        }
    }

    /**
     * Uses the same 0..2 clamp as formatEtaLabel, so a label always matches the text that mode
     * produces.
     */
    public static String formatModeLabel(int formatMode) {
        return switch (Math.max(0, Math.min(2, formatMode))) {
            case 0 -> "Full";
            case 1 -> "Short";
            default -> "Time Only";
        };
    }

    /**
     * Like the other group resets below, this only writes fields; nothing is saved until save is
     * called.
     */
    public void resetLandingPreviewDefaults() {
        landingPreviewEnabled = false;
        landingPreviewMovementArrow = false;
        landingPreviewArrowColor = 0x20DFFF;
        landingPreviewArrowScale = 1.0f;
        landingPreviewShowOrder = false;
        landingPreviewColor = 0xFFFFFF;
        landingPreviewTextScale = 1.0f;
        landingPreviewPrecision = 2;
        landingPreviewFormatMode = 2;
        landingPreviewOutline = false;
        landingPreviewShowOwner = true;
        landingPreviewHideOwnerWhenInvisible = false;
        landingPreviewOwnerColorMode = 0;
        landingPreviewOwnerColor = 0xFFFFFF;
    }

    public void resetNameplateDefaults() {
        nameplateEnabled = true;
        nameplateColor = 0xFFFFFF;
        nameplateTextScale = 1.0f;
        nameplatePrecision = 2;
        nameplateOutline = false;
        nameplateFormatMode = 0;
        nameplateShowOwner = true;
        nameplateHideOwnerWhenInvisible = false;
        nameplateOwnerColorMode = 0;
        nameplateOwnerColor = 0xFFFFFF;
    }

    public void resetPlayerHudDefaults() {
        playerHudEnabled = true;
        playerHudColor = 0xFFFFFF;
        playerHudNameColorMode = 0;
        playerHudNameColor = 0xFFFFFF;
        playerHudHideNameWhenInvisible = false;
        playerHudHideNameWhenSneaking = false;
        playerHudTextScale = 1.0f;
        playerHudPrecision = 2;
        playerHudFormatMode = 2;
        playerHudOutline = false;
        playerHudYLevel = 100;
    }

    public void resetLandingSoundDefaults() {
        landingSoundEnabled = false;
        landingSoundTimingMode = 1;
        landingSoundCustomSeconds = 1.5f;
        landingSoundVolume = 1.0f;
        landingSoundType = 0;
    }

    public void resetMinemenBounceWallDefaults() {
        minemenBounceWallEnabled = true;
    }

    /**
     * One-way copy from the primary to the second pearl; calling it discards any separate
     * second-pearl appearance.
     */
    public void syncSecondPearlSettings() {
        timerColor2 = timerColor;
        textScale2 = textScale;
        formatMode2 = formatMode;
        precision2 = precision;
        outline2 = outline;
    }

    /**
     * Never throws: a missing file yields saved defaults, and an unreadable or malformed file
     * yields unsaved defaults.
     */
    public static PearlEtaConfig loadConfig() {
        // Defaults are written immediately, so the next load reads a complete file.
        if (!Files.exists(configPath)) {
            PearlEtaConfig config = new PearlEtaConfig();
            config.save();
            return config;
        }

        try {
            String json = Files.readString(configPath, StandardCharsets.UTF_8);
            PearlEtaConfig config = gson.fromJson(json, PearlEtaConfig.class);
            // Gson returns null for empty input; the defaults returned here are not saved, so the
            // file stays as it is.
            if (config == null) {
                return new PearlEtaConfig();
            }

            // Set whenever a key had to be filled in, so the file is rewritten with the completed
            // set of keys.
            boolean shouldSave = false;
            // Preview fields are clamped first because the arrow-scale fallback just below copies
            // the already clamped text scale.
            config.landingPreviewPrecision = clampInt(config.landingPreviewPrecision, 0, 3);
            config.landingPreviewFormatMode = clampInt(config.landingPreviewFormatMode, 0, 2);
            config.landingPreviewTextScale = clampPreviewTextScale(config.landingPreviewTextScale);
            // Key presence is tested by searching the raw JSON text for the quoted name, not by
            // inspecting parsed values.
            if (!json.contains("\"landingPreviewArrowScale\"")) {
                config.landingPreviewArrowScale = config.landingPreviewTextScale;
                shouldSave = true;
            }
            config.landingPreviewArrowScale = clampArrowScale(config.landingPreviewArrowScale);
            config.landingPreviewOwnerColorMode = clampInt(config.landingPreviewOwnerColorMode, 0, 2);
            // Masking keeps only the RGB bits, e.g. 0xFF20DFFF becomes 0x20DFFF and -1 becomes
            // 0xFFFFFF.
            config.landingPreviewColor &= 0xFFFFFF;
            config.landingPreviewArrowColor &= 0xFFFFFF;
            config.landingPreviewOwnerColor &= 0xFFFFFF;
            if (!json.contains("\"landingPreviewArrowColor\"")) {
                config.landingPreviewArrowColor = 0x20DFFF;
                shouldSave = true;
            }
            // Each check from here on restores one absent key's default, or derives it from an
            // older key, and flags a rewrite so the file gains that key.
            if (!json.contains("\"timerColor\"")) {
                config.timerColor = 0xFFFFFF;
                shouldSave = true;
            }
            if (!json.contains("\"textScale\"")) {
                config.textScale = 1.0f;
                shouldSave = true;
            }
            if (!json.contains("\"formatMode\"")) {
                // Older files carry only timeOnly: true maps to mode 2 (Time Only), false to mode
                // 0 (Full).
                config.formatMode = config.timeOnly ? 2 : 0;
                shouldSave = true;
            }
            if (!json.contains("\"precision\"")) {
                config.precision = 2;
                shouldSave = true;
            }
            if (!json.contains("\"outline\"")) {
                config.outline = false;
                shouldSave = true;
            }
            if (!json.contains("\"xOffset2\"")) {
                config.xOffset2 = 0;
                shouldSave = true;
            }
            if (!json.contains("\"yOffset2\"")) {
                config.yOffset2 = -57;
                shouldSave = true;
            }
            if (!json.contains("\"timerColor2\"")) {
                // Absent second-pearl fields inherit the primary pearl's values, read after those
                // were themselves filled in above.
                config.timerColor2 = config.timerColor;
                shouldSave = true;
            }
            if (!json.contains("\"textScale2\"")) {
                config.textScale2 = config.textScale;
                shouldSave = true;
            }
            if (!json.contains("\"formatMode2\"")) {
                config.formatMode2 = config.formatMode;
                shouldSave = true;
            }
            if (!json.contains("\"precision2\"")) {
                config.precision2 = config.precision;
                shouldSave = true;
            }
            if (!json.contains("\"outline2\"")) {
                config.outline2 = config.outline;
                shouldSave = true;
            }
            if (!json.contains("\"syncPearlSettings\"")) {
                config.syncPearlSettings = true;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateEnabled\"")) {
                config.nameplateEnabled = true;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateColor\"")) {
                config.nameplateColor = 0xFFFFFF;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateTextScale\"")) {
                config.nameplateTextScale = 1.0f;
                shouldSave = true;
            }
            if (!json.contains("\"nameplatePrecision\"")) {
                config.nameplatePrecision = 2;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateOutline\"")) {
                config.nameplateOutline = false;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateFormatMode\"")) {
                config.nameplateFormatMode = 0;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateShowOwner\"")) {
                config.nameplateShowOwner = true;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateHideOwnerWhenInvisible\"")) {
                config.nameplateHideOwnerWhenInvisible = false;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateOwnerColorMode\"")) {
                config.nameplateOwnerColorMode = 0;
                shouldSave = true;
            }
            if (!json.contains("\"nameplateOwnerColor\"")) {
                config.nameplateOwnerColor = 0xFFFFFF;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudEnabled\"")) {
                config.playerHudEnabled = true;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudColor\"")) {
                config.playerHudColor = 0xFFFFFF;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudNameColorMode\"")) {
                config.playerHudNameColorMode = 0;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudNameColor\"")) {
                config.playerHudNameColor = 0xFFFFFF;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudHideNameWhenInvisible\"")) {
                config.playerHudHideNameWhenInvisible = false;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudHideNameWhenSneaking\"")) {
                config.playerHudHideNameWhenSneaking = false;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudTextScale\"")) {
                config.playerHudTextScale = 1.0f;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudPrecision\"")) {
                config.playerHudPrecision = 2;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudFormatMode\"")) {
                config.playerHudFormatMode = 2;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudOutline\"")) {
                config.playerHudOutline = false;
                shouldSave = true;
            }
            if (!json.contains("\"playerHudYLevel\"")) {
                config.playerHudYLevel = 100;
                shouldSave = true;
            }
            if (!json.contains("\"landingSoundEnabled\"")) {
                config.landingSoundEnabled = false;
                shouldSave = true;
            }
            if (!json.contains("\"landingSoundTimingMode\"")) {
                config.landingSoundTimingMode = 1;
                shouldSave = true;
            }
            if (!json.contains("\"landingSoundCustomSeconds\"")) {
                config.landingSoundCustomSeconds = 1.5f;
                shouldSave = true;
            }
            if (!json.contains("\"landingSoundVolume\"")) {
                config.landingSoundVolume = 1.0f;
                shouldSave = true;
            }
            if (!json.contains("\"landingSoundType\"")) {
                config.landingSoundType = 0;
                shouldSave = true;
            }
            if (!json.contains("\"minemenBounceWallEnabled\"")) {
                config.minemenBounceWallEnabled = true;
                shouldSave = true;
            }
            // Also triggers on an old revision: a file with revision 1 and the wall disabled loads
            // as enabled with revision 2 and is rewritten.
            if (!json.contains("\"minemenWallStableRevision\"")
                || config.minemenWallStableRevision < 2) {
                config.minemenBounceWallEnabled = true;
                config.minemenWallStableRevision = 2;
                shouldSave = true;
            }
            if (!json.contains("\"adjustChatOpacity\"")) {
                config.adjustChatOpacity = false;
                shouldSave = true;
            }
            if (!json.contains("\"savedChatBackgroundOpacity\"")) {
                config.savedChatBackgroundOpacity = -1.0;
                shouldSave = true;
            }

            // Range clamps run after every default is in place; each format mode is clamped before
            // its scale because the scale's maximum depends on it.
            config.formatMode = clampInt(config.formatMode, 0, 2);
            config.textScale = clampScaleForMode(config.textScale, config.formatMode);
            config.precision = clampInt(config.precision, 0, 3);
            config.formatMode2 = clampInt(config.formatMode2, 0, 2);
            config.textScale2 = clampScaleForMode(config.textScale2, config.formatMode2);
            config.precision2 = clampInt(config.precision2, 0, 3);
            config.nameplateFormatMode = clampInt(config.nameplateFormatMode, 0, 2);
            // Example: nameplate mode 0 with scale 4.0 becomes 3.0, while mode 1 keeps 4.0 (limit
            // 5.0).
            config.nameplateTextScale = clampNameplateTextScale(config.nameplateTextScale, config.nameplateFormatMode);
            config.nameplatePrecision = clampInt(config.nameplatePrecision, 0, 3);
            config.nameplateOwnerColorMode = clampInt(config.nameplateOwnerColorMode, 0, 2);
            config.nameplateOwnerColor &= 0xFFFFFF;
            config.playerHudNameColorMode = clampInt(config.playerHudNameColorMode, 0, 2);
            config.playerHudNameColor &= 0xFFFFFF;
            config.playerHudTextScale = clampPlayerHudTextScale(config.playerHudTextScale);
            config.playerHudPrecision = clampInt(config.playerHudPrecision, 0, 3);
            config.playerHudFormatMode = clampInt(config.playerHudFormatMode, 0, 2);
            config.playerHudYLevel = clampPlayerHudYLevel(config.playerHudYLevel);
            config.landingSoundTimingMode = clampInt(config.landingSoundTimingMode, 0, 3);
            config.landingSoundCustomSeconds = clampCustomSeconds(config.landingSoundCustomSeconds);
            config.landingSoundVolume = clampVolume(config.landingSoundVolume);
            config.landingSoundType = clampInt(config.landingSoundType, 0, 6);
            // Derived from the clamped primary mode, e.g. formatMode 5 clamps to 2 and sets
            // timeOnly true.
            config.timeOnly = config.formatMode == 2;
            // Syncing overwrites the clamped second-pearl values and always flags a save, so with
            // sync on every successful load rewrites the file.
            if (config.syncPearlSettings) {
                config.syncSecondPearlSettings();
                shouldSave = true;
            }
            if (shouldSave) config.save();
            return config;
        } catch (Exception ex) {
            return new PearlEtaConfig();
        }
    }

    /**
     * Creates the config directory if needed; write failures are swallowed, so callers get no
     * signal that the file was not written.
     */
    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            String json = gson.toJson(this);
            Files.writeString(configPath, json, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Non-finite input becomes 1.0; the mode is clamped to 0..2 and only Full (0) caps at 2.0, the
     * others at 3.0. Examples: (2.5, 0) gives 2.0, (2.5, 7) keeps 2.5, (0.2, 1) gives 0.5.
     */
    public static float clampScaleForMode(float value, int formatMode) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 1.0f;
        float max = clampInt(formatMode, 0, 2) == 0 ? 2.0f : 3.0f;
        return Math.max(0.5f, Math.min(max, value));
    }

    /**
     * Out-of-range modes clamp to the nearest end: mode 5 acts as custom (2) and -3 as white (0);
     * the result is always masked to RGB.
     */
    public int resolveNameplateOwnerColor() {
        return switch (clampInt(nameplateOwnerColorMode, 0, 2)) {
            case 1 -> nameplateColor & 0xFFFFFF;
            case 2 -> nameplateOwnerColor & 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    /**
     * Same modes as the nameplate owner: 0 white, 1 the landing preview text color, 2 custom.
     */
    public int resolveLandingPreviewOwnerColor() {
        // Clamps and masks the same way as resolveNameplateOwnerColor.
        return switch (clampInt(landingPreviewOwnerColorMode, 0, 2)) {
            case 1 -> landingPreviewColor & 0xFFFFFF;
            case 2 -> landingPreviewOwnerColor & 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    /**
     * NaN and infinities become 1.0, and finite values clamp to 0.5..2.0, e.g. 3.7 gives 2.0.
     */
    public static float clampArrowScale(float value) {
        if (!Float.isFinite(value)) return 1.0f;
        return Math.max(0.5f, Math.min(2.0f, value));
    }

    /**
     * Same rule as the arrow scale; loadConfig applies it before the arrow fallback copies this
     * value.
     */
    public static float clampPreviewTextScale(float value) {
        if (!Float.isFinite(value)) return 1.0f;
        return Math.max(0.5f, Math.min(2.0f, value));
    }

    /**
     * Limits run higher than clampScaleForMode: Full caps at 3.0, Short and Time Only at 5.0, with
     * 0.5 as the floor.
     */
    public static float clampNameplateTextScale(float value, int formatMode) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 1.0f;
        float max = clampInt(formatMode, 0, 2) == 0 ? 3.0f : 5.0f;
        return Math.max(0.5f, Math.min(max, value));
    }

    /**
     * Mode 1 reuses the HUD text color and mode 2 the custom name color; modes below 1 give white
     * and modes above 2 act as 2.
     */
    public int resolvePlayerHudNameColor() {
        return switch (clampInt(playerHudNameColorMode, 0, 2)) {
            case 1 -> playerHudColor & 0xFFFFFF;
            case 2 -> playerHudNameColor & 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    /**
     * Modes are clamped to 0..3, so the default arm serves only mode 1; mode 3 re-clamps the
     * custom value, e.g. 25.0 yields 10.0.
     */
    public float resolveLandingSoundSeconds() {
        return switch (clampInt(landingSoundTimingMode, 0, 3)) {
            case 0 -> 0.5f;
            case 2 -> 2.0f;
            case 3 -> clampCustomSeconds(landingSoundCustomSeconds);
            default -> 1.0f;
        };
    }

    /**
     * Non-finite input falls back to 1.5, the field's default; finite values clamp to 0.1..10.0
     * seconds.
     */
    public static float clampCustomSeconds(float seconds) {
        if (Float.isNaN(seconds) || Float.isInfinite(seconds)) return 1.5f;
        return Math.max(0.1f, Math.min(10.0f, seconds));
    }

    /**
     * Non-finite volume falls back to full 1.0; other values clamp to 0.0..1.0.
     */
    public static float clampVolume(float volume) {
        if (Float.isNaN(volume) || Float.isInfinite(volume)) return 1.0f;
        return Math.max(0.0f, Math.min(1.0f, volume));
    }

    /**
     * Same 0.5..2.0 range and 1.0 fallback as the preview text scale.
     */
    public static float clampPlayerHudTextScale(float scale) {
        if (Float.isNaN(scale) || Float.isInfinite(scale)) return 1.0f;
        return Math.max(0.5f, Math.min(2.0f, scale));
    }

    /**
     * Any level outside 100..150 is pulled to the nearest end, e.g. 40 becomes 100 and 200 becomes
     * 150.
     */
    public static int clampPlayerHudYLevel(int level) {
        return clampInt(level, 100, 150);
    }

    /** Whether the level is the default HUD position. */
    public static boolean isDefaultHudYLevel(int level) {
        // Because of the clamp, any level at or below 100 counts as default.
        return clampPlayerHudYLevel(level) == 100;
    }

    /** Offset fraction for the Y level: 100 = 0.0, 101..150 = 0.15..0.75. */
    public static double yLevelToFraction(int level) {
        int clamped = clampPlayerHudYLevel(level);
        if (clamped == 100) return 0.0d;
        // Linear from 0.15 at 101 to 0.75 at 150 in steps of 0.6/49; e.g. 125 gives 0.15 + 24 *
        // 0.01224 ≈ 0.444. Leaving 100 jumps straight from 0.0 to 0.15.
        return 0.15d + (clamped - 101) * ((0.75d - 0.15d) / 49.0d);
    }

    /**
     * Expects min not above max; otherwise the result is always min.
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
