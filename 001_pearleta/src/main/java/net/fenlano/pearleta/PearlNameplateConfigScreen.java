/*
 * Edits the nameplate settings of a shared ModConfig in a scrollable panel on the left, with a
 * live text preview on the right. The constructor snapshots the config's nameplate fields and
 * copies clamped working values. The buttons and slider change only those working values, and each
 * render call writes them back into the config through applyLiveSettings, so changes show at once.
 * Saving writes the config to disk and sets the saved flag, which turns restoreOriginalSettings
 * into a no-op; Back or closing the screen rewrites the snapshot instead. Widgets sit in
 * scrollEntries at fixed content offsets, and applyScrollPositions turns the scroll amount into
 * screen positions.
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

/** Text-only configuration screen for the optional ETA text rendered above thrown Ender Pearls. */
@Environment(EnvType.CLIENT)
public final class PearlNameplateConfigScreen extends class_437 {
    /**
     * Text size bounds in percent; the upper bound depends on the time text mode, 300 for mode 0
     * and 500 for modes 1 and 2, as chosen by maxSizePercentForMode.
     */
    private static final int SIZE_MIN = 50;
    private static final int SIZE_MAX_FULL = 300;
    private static final int SIZE_MAX_COMPACT = 500;

    /**
     * Cycle order for the color button; entries match PRESET_NAMES by index, so both arrays must
     * keep the same length and order.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFFFF, 0xFFD54A, 0x55FFFF, 0x55FF55, 0xFF5555,
            0xAA55FF, 0xFF55FF, 0x5555FF, 0xFFAA00, 0xAAAAAA, 0x000000
    };
    private static final String[] PRESET_NAMES = {
            "White", "Yellow", "Aqua", "Green", "Red", "Purple", "Pink", "Blue", "Orange", "Gray", "Black"
    };

    private final class_437 parent;
    private final ModConfig config;

    /**
     * Config values as they were when the screen was built, written back by
     * restoreOriginalSettings unless a save has happened.
     */
    private final boolean originalNameplateEnabled;
    private final int originalNameplateColor;
    private final float originalNameplateTextScale;
    private final int originalNameplatePrecision;
    private final int originalNameplateFormatMode;
    private final boolean originalNameplateShowOwner;
    private final boolean originalNameplateOutline;
    /**
     * Set by saveSettings and never cleared, so after the first save, restoreOriginalSettings
     * leaves the config alone for the rest of this screen's life.
     */
    private boolean saved;

    /**
     * Working copies that the controls edit; they reach the config only through applyLiveSettings.
     */
    private boolean enabled;
    private int color;
    private float scale;
    private int precision;
    private int formatMode;
    private boolean showOwner;
    private boolean outline;

    private IntSlider sizeSlider;
    private class_4185 enabledButton;
    private class_4185 colorButton;
    private class_4185 precisionButton;
    private class_4185 formatModeButton;
    private class_4185 showOwnerButton;
    private class_4185 outlineButton;
    private class_4185 resetButton;
    private class_4185 saveButton;
    private class_4185 saveQuitButton;
    private class_4185 backButton;

    /**
     * Panel and control column bounds, recomputed in init from the current screen size.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int controlX;
    private int controlW;

    /**
     * Pixels the content is scrolled down; applyScrollPositions keeps it within 0 to maxScroll().
     */
    private float scrollY;
    /**
     * Lowest widget bottom in content coordinates, the largest baseY + height seen by
     * addScrollWidget.
     */
    private int contentHeight;
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();

    public PearlNameplateConfigScreen(class_437 parent, ModConfig config) {
        super(class_2561.method_43470("Above Thrown Ender Pearls Settings"));
        this.parent = parent;
        this.config = config;

        this.originalNameplateEnabled = config.nameplateEnabled;
        this.originalNameplateColor = config.nameplateColor;
        this.originalNameplateTextScale = config.nameplateTextScale;
        this.originalNameplatePrecision = config.nameplatePrecision;
        this.originalNameplateFormatMode = config.nameplateFormatMode;
        this.originalNameplateShowOwner = config.nameplateShowOwner;
        this.originalNameplateOutline = config.nameplateOutline;
        this.saved = false;

        this.enabled = config.nameplateEnabled;
        this.color = config.nameplateColor;
        // The mode is clamped before the scale because the allowed scale range depends on the
        // mode.
        this.formatMode = clamp(config.nameplateFormatMode, 0, 2);
        this.scale = ModConfig.clampNameplateScale(config.nameplateTextScale, this.formatMode);
        this.precision = clamp(config.nameplatePrecision, 0, 3);
        this.showOwner = config.nameplateShowOwner;
        this.outline = config.nameplateOutline;
    }

    @Override
    protected void method_25426() {
        // Panel width is the screen width minus 150, held between 200 and 270; a 320-wide screen
        // gives 200, a 500-wide screen gives 270.
        panelW = Math.min(270, Math.max(200, this.field_22789 - 150));
        panelH = this.field_22790 - 20;
        panelX = 10;
        panelY = 10;
        controlX = panelX + 10;
        controlW = panelW - 20;

        // Init can run again, for example after a resize, so scroll state and entries are reset
        // before the widgets are rebuilt.
        scrollY = 0;
        contentHeight = 0;
        scrollEntries.clear();

        // y is each widget's offset inside the scrolled content; the 38-pixel gap after the first
        // button leaves room for the Style heading drawn above the slider.
        int y = 0;
        // Buttons start with an empty label and a y of 0; updateButtonLabels supplies the text and
        // applyScrollPositions the real position.
        enabledButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            enabled = !enabled;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(enabledButton, y, 20);
        y += 38;

        // The slider works in whole percent: a scale of 1.25 becomes 125, and each change is
        // divided by 100 again, so the scale moves in 0.01 steps.
        sizeSlider = new IntSlider(controlX, 0, controlW, 20, SIZE_MIN, maxSizePercentForMode(formatMode),
                Math.round(scale * 100.0f),
                value -> "Text Size: " + value + "%",
                value -> scale = value / 100.0f);
        addScrollWidget(sizeSlider, y, 20);
        y += 30;

        colorButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            color = nextPresetColor(color);
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(colorButton, y, 20);
        y += 26;

        precisionButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            // Cycles through 0, 1, 2 and 3 decimals, then back to 0.
            precision = (precision + 1) % 4;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(precisionButton, y, 20);
        y += 26;

        formatModeButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            // A mode change can lower the size limit, from 500 to 300 on returning to mode 0, so
            // the scale and slider are clamped again before the labels update.
            formatMode = (formatMode + 1) % 3;
            applySizeLimitForMode();
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(formatModeButton, y, 20);
        y += 26;

        showOwnerButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            showOwner = !showOwner;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(showOwnerButton, y, 20);
        y += 26;

        outlineButton = class_4185.method_46430(class_2561.method_43473(), b -> {
            outline = !outline;
            updateButtonLabels();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(outlineButton, y, 20);
        y += 38;

        // Reset changes only the working values; the config picks them up on the next render and
        // is written to disk only by a save.
        resetButton = class_4185.method_46430(class_2561.method_43470("Reset Above Thrown Ender Pearls Settings"), b -> {
            enabled = true;
            color = ModConfig.DEFAULT_NAMEPLATE_COLOR;
            scale = ModConfig.DEFAULT_NAMEPLATE_SCALE;
            precision = ModConfig.DEFAULT_NAMEPLATE_PRECISION;
            formatMode = ModConfig.DEFAULT_NAMEPLATE_FORMAT_MODE;
            showOwner = true;
            outline = false;
            refreshWidgets();
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(resetButton, y, 20);
        y += 26;

        saveButton = class_4185.method_46430(class_2561.method_43470("Save & Back"), b -> saveAndBack())
                .method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(saveButton, y, 20);
        y += 26;

        saveQuitButton = class_4185.method_46430(class_2561.method_43470("Save & Quit"), b -> saveAndQuit())
                .method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(saveQuitButton, y, 20);
        y += 26;

        // Discards edits by rewriting the snapshot, then returns to the parent screen.
        backButton = class_4185.method_46430(class_2561.method_43470("Back (Discard Unsaved Changes)"), b -> {
            restoreOriginalSettings();
            class_310.method_1551().method_1507(parent);
        }).method_46434(controlX, 0, controlW, 20).method_46431();
        addScrollWidget(backButton, y, 20);

        // Labels and the slider range are set only after every widget exists, because
        // updateButtonLabels skips any button that is still null.
        refreshWidgets();
        applyScrollPositions();
    }

    /** Writes the current control values to the config immediately. */
    private void applyLiveSettings() {
        config.nameplateEnabled = enabled;
        // Color is masked to 24-bit RGB, which drops any alpha byte.
        config.nameplateColor = color & 0xFFFFFF;
        config.nameplateFormatMode = clamp(formatMode, 0, 2);
        // Scale is clamped against the mode already clamped on the line before.
        config.nameplateTextScale = ModConfig.clampNameplateScale(scale, config.nameplateFormatMode);
        config.nameplatePrecision = clamp(precision, 0, 3);
        config.nameplateShowOwner = showOwner;
        config.nameplateOutline = outline;
    }

    /** Discards unsaved nameplate changes; successful saves are intentionally excluded. */
    private void restoreOriginalSettings() {
        // Render keeps copying working values into the config, so this rewrite is what undoes
        // them; originals go back exactly as they were read, without clamping.
        if (saved) return;

        config.nameplateEnabled = originalNameplateEnabled;
        config.nameplateColor = originalNameplateColor & 0xFFFFFF;
        config.nameplateTextScale = originalNameplateTextScale;
        config.nameplatePrecision = originalNameplatePrecision;
        config.nameplateFormatMode = originalNameplateFormatMode;
        config.nameplateShowOwner = originalNameplateShowOwner;
        config.nameplateOutline = originalNameplateOutline;
        // Restore and save both end with this request, so each path that rewrites the config also
        // asks for the refresh.
        PearlEtaClient.requestCommandCompletionRefresh();
    }

    private void saveSettings() {
        // Working values are pushed first, so the saved config matches the controls even if no
        // render has run since the last change.
        applyLiveSettings();
        config.save();
        saved = true;
        PearlEtaClient.requestCommandCompletionRefresh();
    }

    private void saveAndBack() {
        saveSettings();
        class_310.method_1551().method_1507(parent);
    }

    private void saveAndQuit() {
        saveSettings();
        // A null target closes the screen entirely instead of returning to the parent.
        class_310.method_1551().method_1507(null);
    }

    @Override
    public void method_25419() {
        // Closing by key takes the same discard path as the Back button.
        restoreOriginalSettings();
        class_310.method_1551().method_1507(parent);
    }

    private void refreshWidgets() {
        applySizeLimitForMode();
        updateButtonLabels();
    }

    /**
     * Clamps the working scale to the current mode, then moves the slider's upper bound and knob;
     * the null check covers calls made before init has built the slider.
     */
    private void applySizeLimitForMode() {
        scale = ModConfig.clampNameplateScale(scale, formatMode);
        if (sizeSlider != null) {
            // The new maximum is set first, so the value set next is clamped against the new
            // range.
            sizeSlider.setMaxValue(maxSizePercentForMode(formatMode));
            sizeSlider.setIntValue(Math.round(scale * 100.0f));
        }
    }

    private void updateButtonLabels() {
        if (enabledButton != null) enabledButton.method_25355(class_2561.method_43470("Show Info Above Thrown Ender Pearls: " + (enabled ? "ON" : "OFF")));
        if (colorButton != null) colorButton.method_25355(class_2561.method_43470("Text Color: " + presetName(color)));
        if (precisionButton != null) precisionButton.method_25355(class_2561.method_43470("Precision: " + precision + " decimals"));
        if (formatModeButton != null) formatModeButton.method_25355(class_2561.method_43470("Time Text Mode: " + formatModeName(formatMode)));
        if (showOwnerButton != null) showOwnerButton.method_25355(class_2561.method_43470("Show Thrower's Username: " + (showOwner ? "ON" : "OFF")));
        if (outlineButton != null) outlineButton.method_25355(class_2561.method_43470("Text Outline: " + (outline ? "ON" : "OFF")));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Pushing working values into the config each frame is what makes the settings live while
        // the screen is open.
        applyLiveSettings();
        // Full-screen fill whose alpha byte is 1, so it is nearly transparent.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x01000000);

        // Positions are applied again before drawing so widgets follow scroll changes and a
        // smaller maxScroll after a resize.
        applyScrollPositions();
        drawCentered(context, this.field_22785, 18, 0xFFFFFF);
        drawCentered(context, class_2561.method_43470("Settings for the text shown above every thrown Ender Pearl"), 38, 0xFFFFFF);

        // Clip to the content area so widgets scrolled above contentTop or below contentBottom are
        // cut off; the heading and swatch are drawn inside this clip because they scroll with
        // their widgets.
        context.method_44379(panelX, contentTop(), panelX + panelW, contentBottom());
        super.method_25394(context, mouseX, mouseY, delta);
        // The heading sits 15 pixels above the slider, one 9-pixel text line plus a 6-pixel gap.
        drawLeft(context, class_2561.method_43470("Style"), controlX, sizeSlider.method_46427() - 9 - 6, 0xFFFFFF);
        drawColorSwatch(context, colorButton.method_46427(), color);
        context.method_44380();

        renderPreview(context);
    }

    private void renderPreview(class_332 context) {
        // The preview starts 8 pixels right of the panel, but no further right than width minus 9,
        // so it stays at least one pixel wide.
        int previewLeft = Math.min(panelX + panelW + 8, Math.max(8, this.field_22789 - 9));
        int previewRight = Math.max(previewLeft + 1, this.field_22789 - 8);
        // The preview top is 58 unless the screen is shorter than 60 pixels.
        int previewTop = Math.min(58, Math.max(0, this.field_22790 - 2));
        int previewBottom = Math.max(previewTop + 1, this.field_22790 - 8);
        int previewWidth = Math.max(1, previewRight - previewLeft);
        int previewCenterX = previewLeft + previewWidth / 2;

        context.method_44379(previewLeft, previewTop, previewRight, previewBottom);
        drawFittedCenteredText(context, "Live Above Thrown Ender Pearls Preview", previewCenterX, 72,
                Math.max(1, previewWidth - 4), 1.0f, 0xFFFFFF, false);
        drawFittedCenteredText(context, "The preview is fitted to stay on-screen", previewCenterX, 88,
                Math.max(1, previewWidth - 4), 1.0f, 0xAAAAAA, false);

        int pearlX = previewCenterX;
        // The pearl marker sits 28 below screen middle, at least 62 below the preview top; with a
        // height of 240 it is clamp(148, 120, 225) = 148.
        int pearlY = clamp(this.field_22790 / 2 + 28, previewTop + 62, Math.max(previewTop + 62, previewBottom - 7));
        // A 13-by-13 square with a one-pixel border and a 5-by-5 center marks the pearl.
        context.method_25294(pearlX - 6, pearlY - 6, pearlX + 7, pearlY + 7, 0xFF153C3C);
        context.method_49601(pearlX - 6, pearlY - 6, 13, 13, 0xFF55FFFF);
        context.method_25294(pearlX - 2, pearlY - 2, pearlX + 3, pearlY + 3, 0xFF55FFFF);

        if (!enabled) {
            drawFittedCenteredText(context, "Above Thrown Ender Pearls is disabled", pearlX, pearlY - 44,
                    Math.max(1, previewWidth - 10), 1.0f, 0xFFFF5555, false);
            context.method_44380();
            return;
        }

        // Sample time 1.23 with the chosen precision in root locale, so the decimal mark is a
        // period: precision 0 gives "1s", precision 3 gives "1.230s".
        String time = String.format(Locale.ROOT, "%." + precision + "f", 1.23d) + "s";
        String etaText = switch (clamp(formatMode, 0, 2)) {
            case 1 -> "ETA: " + time;
            case 2 -> time;
            default -> "Pearl will land in: " + time;
        };
        // A fixed sample name stands in for the thrower when the owner option is on.
        String text = showOwner ? "PearlThrower | " + etaText : etaText;

        // The preview scale is the requested scale, capped so the text fits both the preview width
        // and the height between the subtitles and the pearl; text 150 wide with 120 available and
        // scale 2.0 gives 0.8.
        float requestedScale = ModConfig.clampNameplateScale(scale, formatMode);
        int rawWidth = Math.max(1, this.field_22793.method_1727(text));
        int rawHeight = Math.max(1, 9);
        int availableWidth = Math.max(1, previewWidth - 12);
        int availableHeight = Math.max(1, pearlY - (previewTop + 48));
        float fittedScale = Math.min(requestedScale, Math.min((float) availableWidth / rawWidth,
                (float) availableHeight / rawHeight));
        // The 0.01 floor keeps the divisions by fittedScale below finite.
        fittedScale = Math.max(0.01f, fittedScale);

        int textWidth = Math.round(rawWidth * fittedScale);
        int textHeight = Math.round(rawHeight * fittedScale);
        // The text is centered over the pearl but kept 4 pixels inside the preview edges; the
        // Math.max keeps the upper bound at or above the lower one when the text is wider than the
        // space.
        int textX = clamp(pearlX - textWidth / 2, previewLeft + 4,
                Math.max(previewLeft + 4, previewRight - 4 - textWidth));
        // The text is placed 14 pixels above the pearl, but no higher than 46 below the preview
        // top.
        int textY = clamp(pearlY - textHeight - 14, previewTop + 46,
                Math.max(previewTop + 46, previewBottom - textHeight));

        // Scaling the matrix also scales the coordinates, so positions are divided by the scale
        // first; textX 200 at scale 0.8 is drawn at 250 and lands at 200.
        context.method_51448().method_22903();
        context.method_51448().method_22905(fittedScale, fittedScale, 1.0f);
        int drawX = Math.round(textX / fittedScale);
        int drawY = Math.round(textY / fittedScale);
        // The outline is four black copies shifted one unit left, right, up and down, in scaled
        // units.
        if (outline) {
            context.method_51433(this.field_22793, text, drawX - 1, drawY, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX + 1, drawY, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX, drawY - 1, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX, drawY + 1, 0xFF000000, false);
        }
        context.method_51433(this.field_22793, text, drawX, drawY, opaque(color), false);
        context.method_51448().method_22909();

        // The warning appears only when fitting really shrank the text; the 0.001 margin ignores
        // float rounding.
        if (fittedScale + 0.001f < requestedScale) {
            String warning = "Preview fitted - in-game size remains " + Math.round(requestedScale * 100.0f) + "%";
            drawFittedCenteredText(context, warning, previewCenterX, Math.min(previewBottom - 9, pearlY + 16),
                    Math.max(1, previewWidth - 4), 1.0f, 0xFFFFD54A, false);
        }

        context.method_44380();
    }

    /**
     * Same fitting as the preview text, but limited by width only and never above requestedScale.
     */
    private void drawFittedCenteredText(class_332 context, String text, int centerX, int y,
                                        int availableWidth, float requestedScale, int color, boolean withOutline) {
        int rawWidth = Math.max(1, this.field_22793.method_1727(text));
        float fittedScale = Math.max(0.01f, Math.min(requestedScale, (float) availableWidth / rawWidth));
        int scaledWidth = Math.round(rawWidth * fittedScale);
        int textX = centerX - scaledWidth / 2;

        context.method_51448().method_22903();
        context.method_51448().method_22905(fittedScale, fittedScale, 1.0f);
        int drawX = Math.round(textX / fittedScale);
        int drawY = Math.round(y / fittedScale);
        if (withOutline) {
            context.method_51433(this.field_22793, text, drawX - 1, drawY, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX + 1, drawY, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX, drawY - 1, 0xFF000000, false);
            context.method_51433(this.field_22793, text, drawX, drawY + 1, 0xFF000000, false);
        }
        context.method_51433(this.field_22793, text, drawX, drawY, opaque(color), false);
        context.method_51448().method_22909();
    }

    /**
     * Registers the widget with the screen, records its content offset, and grows contentHeight to
     * cover it.
     */
    private void addScrollWidget(class_339 widget, int baseY, int height) {
        method_37063(widget);
        scrollEntries.add(new ScrollEntry(widget, baseY, height));
        contentHeight = Math.max(contentHeight, baseY + height);
    }

    /**
     * Content starts 54 pixels below the panel top, below the title at 18 and the subtitle at 38.
     */
    private int contentTop() {
        return panelY + 54;
    }

    private int contentBottom() {
        return panelY + panelH - 10;
    }

    private int viewHeight() {
        return contentBottom() - contentTop();
    }

    /**
     * Zero when the content fits; the content is 308 tall and the view is the height minus 84, so
     * a 240-high screen can scroll 152 pixels.
     */
    private float maxScroll() {
        return Math.max(0.0f, contentHeight - viewHeight());
    }

    /**
     * Clamping here covers both wheel input and a view that got taller after a resize.
     */
    private void applyScrollPositions() {
        scrollY = Math.max(0.0f, Math.min(maxScroll(), scrollY));
        int top = contentTop();
        for (ScrollEntry entry : scrollEntries) {
            entry.widget.method_46421(controlX);
            // The cast truncates, so widgets move in whole pixels.
            entry.widget.method_46419(top + entry.baseY - (int) scrollY);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only the wheel over the panel scrolls; each unit moves 18 pixels, and a positive amount
        // lowers scrollY to show earlier rows.
        if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
            scrollY -= (float) (verticalAmount * 18);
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
     * A 10-pixel swatch with a one-pixel black border near the right end of the color button; the
     * 5-pixel offset centers it in the 20-pixel button.
     */
    private void drawColorSwatch(class_332 context, int y, int rgb) {
        int size = 10;
        int x1 = controlX + controlW - 16;
        int y1 = y + 5;
        context.method_25294(x1 - 1, y1 - 1, x1 + size + 1, y1 + size + 1, 0xFF000000);
        context.method_25294(x1, y1, x1 + size, y1 + size, 0xFF000000 | (rgb & 0xFFFFFF));
    }

    private void drawLeft(class_332 context, class_2561 text, int x, int y, int rgb) {
        context.method_51439(this.field_22793, text, x, y, opaque(rgb), false);
    }

    /**
     * Centers across the full screen width.
     */
    private void drawCentered(class_332 context, class_2561 text, int y, int rgb) {
        drawCenteredAt(context, text, this.field_22789 / 2, y, rgb);
    }

    private void drawCenteredAt(class_332 context, class_2561 text, int centerX, int y, int rgb) {
        context.method_51439(this.field_22793, text, centerX - this.field_22793.method_27525(text) / 2,
                y, opaque(rgb), false);
    }

    /**
     * Centers the text in the rectangle, taking 9 pixels as the line height.
     */
    private void drawCenteredInRect(class_332 context, class_2561 text, int x, int y, int width, int height, int rgb) {
        int tx = x + width / 2 - this.field_22793.method_27525(text) / 2;
        int ty = y + height / 2 - 9 / 2;
        context.method_51439(this.field_22793, text, tx, ty, opaque(rgb), false);
    }

    /**
     * A color not in the list is treated as index 0, so the next color is Yellow; from Black the
     * cycle wraps to White.
     */
    private static int nextPresetColor(int rgb) {
        int raw = rgb & 0xFFFFFF;
        int index = 0;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == raw) {
                index = i;
                break;
            }
        }
        return PRESET_COLORS[(index + 1) % PRESET_COLORS.length];
    }

    /**
     * A color not in the list is shown as six hex digits, so 0x123456 reads "#123456".
     */
    private static String presetName(int rgb) {
        int raw = rgb & 0xFFFFFF;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == raw) return PRESET_NAMES[i];
        }
        return String.format(Locale.ROOT, "#%06X", raw);
    }

    private static String formatModeName(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 1 -> "Short";
            case 2 -> "Time Only";
            default -> "Full";
        };
    }

    /**
     * Mode 0 allows up to 300 percent; modes 1 and 2 allow up to 500.
     */
    private static int maxSizePercentForMode(int mode) {
        return clamp(mode, 0, 2) == 0 ? SIZE_MAX_FULL : SIZE_MAX_COMPACT;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A color whose alpha byte is zero gets full alpha, so 0x55FF55 becomes 0xFF55FF55; colors
     * that already carry alpha, such as 0xFFFF5555, are kept.
     */
    private static int opaque(int color) {
        return (color & 0xFF000000) == 0 ? 0xFF000000 | (color & 0xFFFFFF) : color;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Intentionally empty: no background is drawn.
    }

    @Override
    public void method_52752(class_332 context) {
        // Intentionally empty: no in-game background is drawn.
    }

    /**
     * A widget with its offset from the content top and its height.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollEntry(class_339 widget, int baseY, int height) {
    }

    /**
     * Maps the integer range min to max onto the slider's 0 to 1 position and reports only changes
     * of the rounded integer.
     */
    @Environment(EnvType.CLIENT)
    private static final class IntSlider extends class_357 {
        private final int min;
        private int max;
        private int intValue;
        private final IntFunction<String> labelFactory;
        private final IntConsumer onChange;

        IntSlider(int x, int y, int width, int height, int min, int max, int initialValue,
                  IntFunction<String> labelFactory, IntConsumer onChange) {
            super(x, y, width, height, class_2561.method_43473(), toDouble(min, max, initialValue));
            this.min = min;
            this.max = max;
            this.intValue = PearlNameplateConfigScreen.clamp(initialValue, min, max);
            this.labelFactory = labelFactory;
            this.onChange = onChange;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // The label is rebuilt from the current integer, or left blank when no label factory
            // is set.
            method_25355(class_2561.method_43470(labelFactory == null ? "" : labelFactory.apply(intValue)));
        }

        @Override
        protected void method_25344() {
            // The position is rounded to the nearest integer; 0.3 in the range 50 to 300 gives 50
            // + 75 = 125.
            int value = fromDouble(min, max, this.field_22753);
            if (value != intValue) {
                intValue = value;
                onChange.accept(value);
            }
            method_25346();
        }

        /**
         * Moves the knob without calling onChange, so updates made by the screen do not feed back
         * into it.
         */
        void setIntValue(int value) {
            this.intValue = PearlNameplateConfigScreen.clamp(value, min, max);
            this.field_22753 = toDouble(min, max, intValue);
            method_25346();
        }

        void setMaxValue(int max) {
            this.max = Math.max(min + 1, max);
            setIntValue(intValue);
        }

        /**
         * Value 125 in the range 50 to 300 gives 75 / 250 = 0.3.
         */
        private static double toDouble(int min, int max, int value) {
            int clamped = PearlNameplateConfigScreen.clamp(value, min, max);
            return (double) (clamped - min) / (max - min);
        }

        private static int fromDouble(int min, int max, double value) {
            double clamped = Math.max(0.0d, Math.min(1.0d, value));
            return (int) Math.round(min + ((max - min) * clamped));
        }
    }
}
