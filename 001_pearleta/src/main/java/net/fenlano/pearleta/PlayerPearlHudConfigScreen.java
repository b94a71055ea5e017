/*
 * Edits the six above-player pearl HUD settings in a scrollable button panel, with a live preview
 * figure to its right. The constructor snapshots the config values as originals and copies them
 * into working fields. Every rendered frame pushes the working fields into the config through
 * applyLiveSettings, so changes show in game before saving. Saving writes the config and sets
 * saved. Leaving any other way puts the snapshot back. Widgets are stored as scroll entries with
 * content offsets and are repositioned from scrollY each frame, and presses are accepted only
 * inside the clipped content area.
 */
package net.fenlano.pearleta;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class PlayerPearlHudConfigScreen extends class_437 {
    /**
     * Slider bounds in percent: the size slider value v sets scale to v / 100, so 50..200 gives
     * text scales 0.5..2.0.
     */
    private static final int SIZE_MIN = 50;
    private static final int SIZE_MAX = 200;
    /**
     * Y slider range; its label calls the value equal to ModConfig.DEFAULT_PLAYER_HUD_Y_LEVEL the
     * name tag position and any other value upper.
     */
    private static final int Y_MIN = 100;
    private static final int Y_MAX = 150;

    /**
     * 24-bit RGB values the color button steps through, matched by index with PRESET_NAMES, so
     * both arrays must keep the same length and order.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFFFF, 0xFFD54A, 0x55FFFF, 0x55FF55, 0xFF5555,
            0xAA55FF, 0xFF55FF, 0x5555FF, 0xFFAA00, 0xAAAAAA,
            0x000000
    };

    private static final String[] PRESET_NAMES = {
            "White", "Yellow", "Aqua", "Green", "Red", "Purple",
            "Pink", "Blue", "Orange", "Gray", "Black"
    };

    private final class_437 parent;
    private final ModConfig config;

    /**
     * Raw config values captured at construction, used only by restoreOriginalSettings to undo
     * live edits.
     */
    private final boolean originalPlayerHudEnabled;
    private final int originalPlayerHudColor;
    private final float originalPlayerHudTextScale;
    private final int originalPlayerHudPrecision;
    private final boolean originalPlayerHudOutline;
    private final int originalPlayerHudYLevel;

    /**
     * Set only by saveSettings; once true, restoreOriginalSettings does nothing, so closing after
     * a save keeps the saved values.
     */
    private boolean saved;

    /**
     * Working copies changed by the widgets and copied into the config on every frame.
     */
    private boolean enabled;
    private int color;
    private float scale;
    private int precision;
    private boolean outline;
    private int yLevel;

    private IntSlider sizeSlider;
    private IntSlider ySlider;
    private class_4185 enabledButton;
    private class_4185 colorButton;
    private class_4185 precisionButton;
    private class_4185 outlineButton;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int controlX;
    private int controlW;
    /**
     * Pixel offset of the content, kept within 0..maxScroll() by applyScrollPositions;
     * contentHeight is the bottom edge of the lowest widget.
     */
    private float scrollY;
    private int contentHeight;
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();

    public PlayerPearlHudConfigScreen(class_437 parent, ModConfig config) {
        super(class_2561.method_43470("Above Player Pearl HUD"));
        this.parent = parent;
        this.config = config;

        this.originalPlayerHudEnabled = config.playerHudEnabled;
        this.originalPlayerHudColor = config.playerHudColor;
        this.originalPlayerHudTextScale = config.playerHudTextScale;
        this.originalPlayerHudPrecision = config.playerHudPrecision;
        this.originalPlayerHudOutline = config.playerHudOutline;
        this.originalPlayerHudYLevel = config.playerHudYLevel;

        // Working copies are clamped to the widget ranges, while the originals stay raw, so a
        // discard restores exactly what was loaded.
        this.saved = false;
        this.enabled = config.playerHudEnabled;
        this.color = config.playerHudColor;
        this.scale = ModConfig.clampPlayerHudScale(config.playerHudTextScale);
        this.precision = clamp(config.playerHudPrecision, 0, 3);
        this.outline = config.playerHudOutline;
        this.yLevel = ModConfig.clampPlayerHudYLevel(config.playerHudYLevel);
    }

    @Override
    protected void method_25426() {
        this.panelX = 10;
        this.panelY = 10;
        // Panel width follows the screen width minus 150, held between 200 and 290: width 400
        // gives 250, 300 gives 200, 1000 gives 290.
        this.panelW = Math.min(290, Math.max(200, this.field_22789 - 150));
        this.panelH = this.field_22790 - 20;

        this.controlX = panelX + 10;
        this.controlW = panelW - 20;
        this.scrollY = 0;
        this.contentHeight = 0;
        this.scrollEntries.clear();

        // y is an offset inside the scroll content, not a screen position; widgets are built at y
        // 0 and moved by applyScrollPositions.
        int y = 0;

        this.enabledButton = class_4185.method_46430(class_2561.method_43473(), button -> {
            this.enabled = !this.enabled;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(enabledButton, y, 20);
        // The spacing differs between rows (38, 30 or 26) to group related controls.
        y += 38;

        // The initial percent comes from the clamped scale, e.g. 1.25 becomes 125.
        this.sizeSlider = new IntSlider(
                controlX,
                0,
                controlW,
                20,
                SIZE_MIN,
                SIZE_MAX,
                Math.round(scale * 100f),
                value -> "Text Size: " + value + "%",
                value -> scale = value / 100f
        );
        addScrollWidget(sizeSlider, y, 20);
        y += 38;

        this.ySlider = new IntSlider(
                controlX,
                0,
                controlW,
                20,
                Y_MIN,
                Y_MAX,
                yLevel,
                value -> "Y Level: " + value + (value == ModConfig.DEFAULT_PLAYER_HUD_Y_LEVEL ? " (Name Tag)" : " (Upper)"),
                value -> yLevel = value
        );
        addScrollWidget(ySlider, y, 20);
        y += 30;

        this.colorButton = class_4185.method_46430(class_2561.method_43473(), button -> {
            this.color = nextPresetColor(this.color);
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(colorButton, y, 20);
        y += 26;

        this.precisionButton = class_4185.method_46430(class_2561.method_43473(), button -> {
            // Precision cycles 0, 1, 2, 3, then back to 0.
            this.precision = (this.precision + 1) % 4;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(precisionButton, y, 20);
        y += 26;

        this.outlineButton = class_4185.method_46430(class_2561.method_43473(), button -> {
            this.outline = !this.outline;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(outlineButton, y, 20);
        y += 38;

        class_4185 resetButton = class_4185.method_46430(class_2561.method_43470("Reset Above Player Pearl HUD"), button -> {
            resetTemporaryValues();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(resetButton, y, 20);
        y += 26;

        class_4185 saveButton = class_4185.method_46430(class_2561.method_43470("Save & Back"), button -> saveAndBack())
                .method_46434(controlX, 0, controlW, 20)
                .method_46431();
        addScrollWidget(saveButton, y, 20);
        y += 26;

        class_4185 saveQuitButton = class_4185.method_46430(class_2561.method_43470("Save & Quit"), button -> saveAndQuit())
                .method_46434(controlX, 0, controlW, 20)
                .method_46431();
        addScrollWidget(saveQuitButton, y, 20);
        y += 26;

        // Discards like closing the screen: it restores the snapshot, then reopens the parent.
        class_4185 backButton = class_4185.method_46430(class_2561.method_43470("Back (Discard Unsaved Changes)"), button -> {
            restoreOriginalSettings();
            class_310.method_1551().method_1507(parent);
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(backButton, y, 20);

        // Buttons are created with empty text, so labels are filled once all of them exist; scroll
        // positions are then applied to place every widget.
        updateButtonLabels();
        applyScrollPositions();
    }

    /**
     * Changes only the working copies and the widgets; the config picks them up on the next frame
     * and nothing is written until a save. The sliders are set by hand because they do not reread
     * the fields.
     */
    private void resetTemporaryValues() {
        this.enabled = true;
        this.color = ModConfig.DEFAULT_PLAYER_HUD_COLOR;
        this.scale = ModConfig.DEFAULT_PLAYER_HUD_SCALE;
        this.precision = ModConfig.DEFAULT_PLAYER_HUD_PRECISION;
        this.outline = false;
        this.yLevel = ModConfig.DEFAULT_PLAYER_HUD_Y_LEVEL;

        sizeSlider.setIntValue(Math.round(scale * 100f));
        ySlider.setIntValue(yLevel);
        updateButtonLabels();
    }

    private void applyLiveSettings() {
        config.playerHudEnabled = this.enabled;
        // Alpha bits are masked off, e.g. 0xFF55FFFF is stored as 0x55FFFF.
        config.playerHudColor = this.color & 0x00FFFFFF;
        config.playerHudTextScale = ModConfig.clampPlayerHudScale(this.scale);
        config.playerHudPrecision = clamp(this.precision, 0, 3);
        config.playerHudOutline = this.outline;
        config.playerHudYLevel = ModConfig.clampPlayerHudYLevel(this.yLevel);
    }

    private void restoreOriginalSettings() {
        if (saved) {
            return;
        }
        config.playerHudEnabled = originalPlayerHudEnabled;
        config.playerHudColor = originalPlayerHudColor & 0x00FFFFFF;
        config.playerHudTextScale = originalPlayerHudTextScale;
        config.playerHudPrecision = originalPlayerHudPrecision;
        config.playerHudOutline = originalPlayerHudOutline;
        config.playerHudYLevel = originalPlayerHudYLevel;
    }

    private void saveSettings() {
        // Applies the working values first so the saved file holds the latest edits even if no
        // frame has been drawn since the last click.
        applyLiveSettings();
        config.save();
        this.saved = true;
    }

    private void saveAndBack() {
        saveSettings();
        class_310.method_1551().method_1507(parent);
    }

    private void saveAndQuit() {
        saveSettings();
        // Passes null instead of the parent, so the parent screen is not reopened.
        class_310.method_1551().method_1507(null);
    }

    @Override
    public void method_25419() {
        // Closing the screen discards unsaved edits, the same as the Back button.
        restoreOriginalSettings();
        class_310.method_1551().method_1507(parent);
    }

    private void updateButtonLabels() {
        // The null checks let this run before the buttons are built.
        if (enabledButton != null) {
            enabledButton.method_25355(class_2561.method_43470("Above Player Pearl HUD: " + (enabled ? "ON" : "OFF")));
        }
        if (colorButton != null) {
            colorButton.method_25355(class_2561.method_43470("Timer Color: " + presetName(color)));
        }
        if (precisionButton != null) {
            precisionButton.method_25355(class_2561.method_43470("Precision: " + precision + " decimals"));
        }
        if (outlineButton != null) {
            outlineButton.method_25355(class_2561.method_43470("Timer Outline: " + (outline ? "ON" : "OFF")));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Applied every frame, which is what makes edits take effect live in the config.
        applyLiveSettings();

        context.method_25294(0, 0, field_22789, field_22790, 0x66000000);
        // Repositioned every frame so widget positions keep up with scroll changes before they are
        // drawn.
        applyScrollPositions();
        drawCentered(context, field_22785, 18, 0xFFFFFF);
        drawCentered(context, class_2561.method_43470("Countdown for the pearl thrown by each player"), 36, 0xFFFFFF);

        // Widgets and the swatch are clipped to the content rectangle so scrolled rows do not draw
        // over the titles; the preview is drawn after clipping ends.
        context.method_44379(panelX, contentTop(), panelX + panelW, contentBottom());
        super.method_25394(context, mouseX, mouseY, delta);
        drawColorSwatch(context, colorButton.method_46427(), color);
        context.method_44380();

        renderPreview(context);
    }

    private void renderPreview(class_332 context) {
        // The preview is skipped unless at least 80 pixels remain to the right of the panel.
        if (field_22789 < panelX + panelW + 80) {
            return;
        }

        int left = panelX + panelW + 12;
        int right = field_22789 - 12;
        int centerX = (left + right) / 2;
        // baseY is at least 100 so the figure and the text above it stay below the preview
        // heading.
        int baseY = Math.max(100, field_22790 / 2 + 30);

        context.method_25294(left, 52, right, field_22790 - 12, 0x44000000);
        drawCenteredAt(context, class_2561.method_43470("Preview"), centerX, 62, 0xFFFFFF);

        // Simple player figure: head, body, eyes, pupils, mouth and hair
        context.method_25294(centerX - 12, baseY - 22, centerX + 13, baseY + 5, 0xFF8C6B4D);
        context.method_25294(centerX - 16, baseY + 5, centerX + 17, baseY + 48, 0xFF3A5F91);
        context.method_25294(centerX - 8, baseY - 16, centerX - 4, baseY - 12, 0xFFFFFFFF);
        context.method_25294(centerX + 4, baseY - 16, centerX + 8, baseY - 12, 0xFFFFFFFF);
        context.method_25294(centerX - 7, baseY - 15, centerX - 5, baseY - 13, 0xFF1A1A1A);
        context.method_25294(centerX + 5, baseY - 15, centerX + 7, baseY - 13, 0xFF1A1A1A);
        context.method_25294(centerX - 6, baseY - 7, centerX + 7, baseY - 6, 0xFF5A2E1F);
        context.method_25294(centerX - 14, baseY - 24, centerX + 15, baseY - 21, 0xFF3B2A1C);

        if (!enabled) {
            drawCenteredAt(context, class_2561.method_43470("HUD disabled"), centerX, 84, 0xFF5555);
            return;
        }

        // Formats a sample 1.23 seconds with the chosen precision: 0 gives "1s", 2 gives "1.23s";
        // Locale.ROOT keeps a period as the decimal mark.
        String time = String.format(Locale.ROOT, "%." + precision + "f", 1.23) + "s";
        // Upper placements lift the timer by ModConfig.playerHudExtraHeight scaled at 46 preview
        // pixels per unit, e.g. 0.5 gives 23 pixels.
        int extraPixels = ModConfig.isPlayerHudDefaultPlacement(yLevel)
                ? 0
                : Math.round((float) (ModConfig.playerHudExtraHeight(yLevel) * 46.0));
        // At the default placement the timer shares the name line, and an extra gray invisible
        // line is drawn below the figure; otherwise the timer is drawn alone above a plain name.
        if (ModConfig.isPlayerHudDefaultPlacement(yLevel)) {
            drawPreviewText(context, class_2561.method_43470("SamplePlayer | " + time), centerX, baseY - 38, color, scale, outline);
            drawPreviewText(context, class_2561.method_43470("Invisible: " + time), centerX, baseY + 58, 0xAAAAAA, scale, outline);
        } else {
            drawPreviewText(context, class_2561.method_43470(time), centerX, baseY - 38 - extraPixels, color, scale, outline);
            drawCenteredAt(context, class_2561.method_43470("SamplePlayer"), centerX, baseY - 38, 0xFFFFFF);
        }
    }

    /**
     * Registers the widget with the screen so it draws and takes input, and records its content
     * offset. contentHeight becomes the lowest bottom edge; the Back row at 274 with height 20
     * makes it 294.
     */
    private void addScrollWidget(class_339 widget, int baseY, int height) {
        method_37063(widget);
        scrollEntries.add(new ScrollEntry(widget, baseY, height));
        contentHeight = Math.max(contentHeight, baseY + height);
    }

    private int contentTop() {
        // Content starts 48 pixels below the panel top, under the titles drawn at 18 and 36.
        return panelY + 48;
    }

    private int contentBottom() {
        return panelY + panelH - 10;
    }

    private int viewHeight() {
        return contentBottom() - contentTop();
    }

    /**
     * With screen height 300 the view is 280 - 58 = 222 pixels, so 294 pixels of content can
     * scroll by 72.
     */
    private float maxScroll() {
        return Math.max(0, contentHeight - viewHeight());
    }

    private void applyScrollPositions() {
        // Clamped here as well, so a resize or shorter content never leaves scrollY out of range.
        scrollY = Math.max(0, Math.min(maxScroll(), scrollY));
        int top = contentTop();
        for (ScrollEntry entry : scrollEntries) {
            entry.widget.method_46421(controlX);
            entry.widget.method_46419(top + entry.baseY - (int) scrollY);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolls only while the cursor is over the panel, 18 pixels per unit; a positive vertical
        // amount lowers scrollY and moves the content down.
        if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
            scrollY -= (float) (verticalAmount * 18.0);
            applyScrollPositions();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only presses within the clipped content area reach the widgets, so rows scrolled under
        // the title or below the view can't be pressed.
        return mouseY >= contentTop() && mouseY < contentBottom() && super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Draws a 10 by 10 color square with a 1-pixel black border, 16 pixels in from the right edge
     * of the controls, at the given button top. opaque keeps an alpha-less RGB from drawing fully
     * transparent.
     */
    private void drawColorSwatch(class_332 context, int y, int rgb) {
        int x = controlX + controlW - 16;
        int topY = y + 5;
        context.method_25294(x - 1, topY - 1, x + 11, topY + 11, 0xFF000000);
        context.method_25294(x, topY, x + 10, topY + 10, opaque(rgb));
    }

    private void drawLeft(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(field_22793, text, x, y, opaque(color), false);
    }

    private void drawCentered(class_332 context, class_2561 text, int y, int color) {
        drawCenteredAt(context, text, field_22789 / 2, y, color);
    }

    private void drawCenteredAt(class_332 context, class_2561 text, int centerX, int y, int color) {
        // Centers by shifting left by half the text width in the screen font.
        context.method_51439(field_22793, text, centerX - field_22793.method_27525(text) / 2, y, opaque(color), false);
    }

    /**
     * Draws around the origin after translating to the center and scaling, so the text stays
     * centered at any scale. The outline is four black copies offset by one pixel, drawn before
     * the colored text. The finally pops the matrix even if drawing throws.
     */
    private void drawPreviewText(class_332 context, class_2561 text, int centerX, int y, int color, float textScale, boolean drawOutline) {
        float clampedScale = ModConfig.clampPlayerHudScale(textScale);
        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(centerX, y, 0.0F);
            context.method_51448().method_22905(clampedScale, clampedScale, 1.0F);
            int drawX = -field_22793.method_27525(text) / 2;
            int drawY = 0;
            if (drawOutline) {
                int black = 0xFF000000;
                context.method_51439(field_22793, text, drawX - 1, drawY, black, false);
                context.method_51439(field_22793, text, drawX + 1, drawY, black, false);
                context.method_51439(field_22793, text, drawX, drawY - 1, black, false);
                context.method_51439(field_22793, text, drawX, drawY + 1, black, false);
            }
            context.method_51439(field_22793, text, drawX, drawY, opaque(color), false);
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * Returns the preset after the one matching rgb, wrapping from the last back to the first. An
     * rgb not in the list leaves index at 0, so it returns the second preset.
     */
    private static int nextPresetColor(int rgb) {
        int raw = rgb & 0x00FFFFFF;
        int index = 0;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0x00FFFFFF) == raw) {
                index = i;
                break;
            }
        }
        return PRESET_COLORS[(index + 1) % PRESET_COLORS.length];
    }

    private static String presetName(int rgb) {
        int raw = rgb & 0x00FFFFFF;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0x00FFFFFF) == raw) {
                return PRESET_NAMES[i];
            }
        }
        // A color outside the presets is shown as hex, e.g. 0x123456 gives "#123456".
        return String.format(Locale.ROOT, "#%06X", raw);
    }

    private static int opaque(int color) {
        // A zero alpha byte is treated as fully opaque, e.g. 0x55FFFF becomes 0xFF55FFFF; any
        // other alpha is left as given.
        return (color & 0xFF000000) == 0 ? 0xFF000000 | (color & 0x00FFFFFF) : color;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Left empty so the inherited drawing does not run; the render method paints its own
     * translucent fill instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_52752(class_332 context) {
    }

    /**
     * baseY is the widget's offset from the top of the scroll content, before scrollY is
     * subtracted.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollEntry(class_339 widget, int baseY, int height) {
    }

    /**
     * Slider that maps its internal 0..1 value to an integer range and reports only whole-step
     * changes.
     */
    @Environment(EnvType.CLIENT)
    private static final class IntSlider extends class_357 {
        private final int min;
        private final int max;
        private int intValue;
        private final IntFunction<String> labelFactory;
        private final IntConsumer onChange;

        IntSlider(int x, int y, int width, int height, int min, int max, int initialValue, IntFunction<String> labelFactory, IntConsumer onChange) {
            // The parent constructor takes the normalized start position, so the initial value is
            // converted before the fields are set.
            super(x, y, width, height, class_2561.method_43473(), toDouble(min, max, initialValue));
            this.min = min;
            this.max = max;
            this.intValue = clamp(initialValue, min, max);
            this.labelFactory = labelFactory;
            this.onChange = onChange;
            method_25346();
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43470(labelFactory == null ? "" : labelFactory.apply(intValue)));
        }

        @Override
        protected void method_25344() {
            // onChange fires only when the rounded integer changes, so dragging within one step
            // does not call it again.
            int value = fromDouble(min, max, this.field_22753);
            if (value != intValue) {
                intValue = value;
                onChange.accept(value);
            }
            method_25346();
        }

        /**
         * Moves the slider without calling onChange, so the caller must update its own field, as
         * resetTemporaryValues does.
         */
        void setIntValue(int value) {
            intValue = clamp(value, min, max);
            this.field_22753 = toDouble(min, max, intValue);
            method_25346();
        }

        private static double toDouble(int min, int max, int value) {
            int clamped = clamp(value, min, max);
            // Normalizes into 0..1: min 50, max 200 and value 125 give 75 / 150 = 0.5.
            return (double) (clamped - min) / (max - min);
        }

        private static int fromDouble(int min, int max, double value) {
            double clamped = Math.max(0.0, Math.min(1.0, value));
            // Rounds to the nearest step: 0.5 over 50..200 gives 125.
            return (int) Math.round(min + (max - min) * clamped);
        }
    }
}
