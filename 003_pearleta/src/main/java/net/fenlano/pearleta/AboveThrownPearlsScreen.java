/*
 * Edits the nameplate fields of a PearlEtaConfig that control the text drawn above thrown pearls,
 * with a scrolling column of controls and a live preview box to its right. The constructor takes
 * two copies of the config: raw initial values for rollback, and clamped working values that the
 * buttons change. Each frame, applyChanges writes the working values into the config, so the live
 * config shows unsaved edits. The save buttons persist the config and set saved; Back and onClose
 * call restoreOriginal, which writes the snapshot back unless a save already happened.
 */
package net.fenlano.pearleta;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class AboveThrownPearlsScreen extends Screen {
    private final Screen previousScreen;
    private final PearlEtaConfig config;

    /**
     * Raw config values captured unclamped at construction; restoreOriginal writes them back as
     * they were, masking only the two colors to RGB.
     */
    private final boolean initialEnabled;
    private final int initialColor;
    private final float initialTextScale;
    private final int initialPrecision;
    private final int initialFormatMode;
    private final boolean initialShowOwner;
    private final int initialOwnerColorMode;
    private final int initialOwnerColor;
    private final boolean initialOutline;
    private final boolean initialHideOwnerWhenInvisible;

    /**
     * Set by saveSettings; once true, restoreOriginal returns at once, so closing after a save
     * keeps the saved values.
     */
    private boolean saved;

    /**
     * Working copies changed by the buttons and the slider; applyChanges copies them into the
     * config on every frame.
     */
    private boolean enabled;
    private int textColor;
    private float textScale;
    private int precision;
    private int formatMode;
    private boolean showOwner;
    private int ownerColorMode;
    private int ownerColor;
    private boolean outline;
    private boolean hideOwnerWhenInvisible;

    private ScaleSlider scaleSlider;
    private Button enabledButton;
    private Button colorButton;
    private Button precisionButton;
    private Button formatButton;
    private Button showOwnerButton;
    private Button ownerColorButton;
    private Button outlineButton;
    private Button hideOwnerButton;
    private Button resetButton;
    private Button saveBackButton;
    private Button saveQuitButton;
    private Button backButton;

    /**
     * Computed in init; contentHeight grows in addScrollableWidget to the largest baseY + height
     * among the widgets added so far.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentWidth;
    private float scrollOffset;
    private int contentHeight;

    /**
     * Palette stepped through by nextColor and cycleOwnerColor. colorNames is read by the same
     * index, so both arrays must keep the same length and order.
     */
    static final int[] colors = {
        0xFFFFFF,
        0xFFD54A,
        0x55FFFF,
        0x20DFFF,
        0x55FF55,
        0xFF5555,
        0xAA55FF,
        0xFF55FF,
        0x5555FF,
        0xFFAA00,
        0xAAAAAA,
        0x000000
    };

    static final String[] colorNames = {
        "White", "Yellow", "Aqua", "Cyan", "Green",
        "Red", "Purple", "Pink", "Blue",
        "Orange", "Gray", "Black"
    };

    /**
     * baseY is the widget's offset inside the scrollable content; layoutWidgets adds contentTop
     * and subtracts scrollOffset to get the screen Y.
     */
    private record WidgetEntry(AbstractWidget widget, int baseY, int height) {
    }

    private final List<WidgetEntry> widgetEntries = new ArrayList<>();

    public AboveThrownPearlsScreen(Screen previousScreen, PearlEtaConfig config) {
        super(Component.literal("Above Thrown Ender Pearls Settings"));
        this.previousScreen = previousScreen;
        this.config = config;

        this.initialEnabled = config.nameplateEnabled;
        this.initialColor = config.nameplateColor;
        this.initialTextScale = config.nameplateTextScale;
        this.initialPrecision = config.nameplatePrecision;
        this.initialFormatMode = config.nameplateFormatMode;
        this.initialShowOwner = config.nameplateShowOwner;
        this.initialOwnerColorMode = config.nameplateOwnerColorMode;
        this.initialOwnerColor = config.nameplateOwnerColor;
        this.initialOutline = config.nameplateOutline;
        this.initialHideOwnerWhenInvisible = config.nameplateHideOwnerWhenInvisible;

        this.saved = false;

        this.enabled = config.nameplateEnabled;
        this.textColor = config.nameplateColor;
        // formatMode is clamped before textScale because the allowed scale range depends on the
        // mode.
        this.formatMode = clamp(config.nameplateFormatMode, 0, 2);
        this.textScale = PearlEtaConfig.clampNameplateTextScale(config.nameplateTextScale, formatMode);
        this.precision = clamp(config.nameplatePrecision, 0, 3);
        this.showOwner = config.nameplateShowOwner;
        this.ownerColorMode = clamp(config.nameplateOwnerColorMode, 0, 2);
        // Only the RGB bits are kept, so an alpha byte in the stored color never reaches colorName
        // or the palette comparison in cycleOwnerColor.
        this.ownerColor = config.nameplateOwnerColor & 0xFFFFFF;
        this.outline = config.nameplateOutline;
        this.hideOwnerWhenInvisible = config.nameplateHideOwnerWhenInvisible;
    }

    @Override
    protected void init() {
        panelX = 10;
        panelY = 10;
        // Width stays between 200 and 270: a screen width of 480 gives min(270, 330) = 270, and a
        // width of 300 gives max(200, 150) = 200.
        panelWidth = Math.min(270, Math.max(200, width - 150));
        panelHeight = height - 20;
        contentX = panelX + 10;
        contentWidth = panelWidth - 20;
        scrollOffset = 0.0F;
        contentHeight = 0;
        // When init runs again on the same screen, clearing the entries stops stale widgets from
        // being laid out, and both the scroll offset and contentHeight start over.
        widgetEntries.clear();

        // y is the offset inside the scrolling content. The 0 passed to each bounds call is only a
        // placeholder that layoutWidgets replaces.
        int y = 0;

        enabledButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                enabled = !enabled;
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        // The larger 38 gap leaves room for the "Style" label, which is drawn lineHeight + 6
        // pixels above the slider.
        y += 38;

        // The slider works in whole percent, from 50 up to 300 or 500 depending on the mode. A
        // scale of 1.0 starts at step 100, and each new step is written back as step / 100.
        scaleSlider = addScrollableWidget(new ScaleSlider(
            contentX,
            0,
            contentWidth,
            20,
            50,
            sliderMaxFor(formatMode),
            Math.round(textScale * 100.0F),
            value -> "Text Size: " + value + "%",
            value -> textScale = value / 100.0F
        ), y, 20);
        y += 30;

        colorButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                textColor = nextColor(textColor);
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        ownerColorButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                cycleOwnerColor();
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        precisionButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                // Cycles through 0, 1, 2, 3 decimals, then wraps back to 0.
                precision = (precision + 1) % 4;
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        formatButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                // Modes cycle 0 → 1 → 2 → 0. The scale preview is updated because a mode change
                // can change the slider's maximum and the allowed scale.
                formatMode = (formatMode + 1) % 3;
                updateScalePreview();
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        showOwnerButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                showOwner = !showOwner;
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        outlineButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                outline = !outline;
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        hideOwnerButton = addScrollableWidget(
            Button.builder(Component.empty(), button -> {
                hideOwnerWhenInvisible = !hideOwnerWhenInvisible;
                updateButtonLabels();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        // The larger gap separates the action buttons from the style controls above them.
        y += 38;

        resetButton = addScrollableWidget(
            Button.builder(Component.literal("Reset Above Thrown Ender Pearls Settings"), button -> {
                // Only the working copies change here; the next frame's applyChanges copies them
                // into the config, and they reach disk only through a save.
                enabled = true;
                textColor = 0xFFFFFF;
                textScale = 1.0F;
                precision = 2;
                formatMode = 0;
                showOwner = true;
                ownerColorMode = 0;
                ownerColor = 0xFFFFFF;
                outline = false;
                hideOwnerWhenInvisible = false;
                refreshAll();
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );
        y += 26;

        saveBackButton = addScrollableWidget(
            Button.builder(Component.literal("Save & Back"), button -> saveAndBack())
                .bounds(contentX, 0, contentWidth, 20)
                .build(),
            y,
            20
        );
        y += 26;

        saveQuitButton = addScrollableWidget(
            Button.builder(Component.literal("Save & Quit"), button -> saveAndQuit())
                .bounds(contentX, 0, contentWidth, 20)
                .build(),
            y,
            20
        );
        y += 26;

        backButton = addScrollableWidget(
            Button.builder(Component.literal("Back (Discard Unsaved Changes)"), button -> {
                // The config is rolled back before the previous screen is shown, so it never sees
                // the unsaved edits that applyChanges has been writing each frame.
                restoreOriginal();
                Minecraft.getInstance().gui.setScreen(previousScreen);
            }).bounds(contentX, 0, contentWidth, 20).build(),
            y,
            20
        );

        // refreshAll runs after every widget exists, so the slider and button labels match the
        // working values; layoutWidgets then places the widgets for the first time.
        refreshAll();
        layoutWidgets();
    }

    /**
     * formatMode is written before textScale because the scale is clamped against
     * config.nameplateFormatMode, which must already hold the new mode.
     */
    private void applyChanges() {
        config.nameplateEnabled = enabled;
        config.nameplateColor = textColor & 0xFFFFFF;
        config.nameplateFormatMode = clamp(formatMode, 0, 2);
        config.nameplateTextScale = PearlEtaConfig.clampNameplateTextScale(textScale, config.nameplateFormatMode);
        config.nameplatePrecision = clamp(precision, 0, 3);
        config.nameplateShowOwner = showOwner;
        config.nameplateOwnerColorMode = clamp(ownerColorMode, 0, 2);
        config.nameplateOwnerColor = ownerColor & 0xFFFFFF;
        config.nameplateOutline = outline;
        config.nameplateHideOwnerWhenInvisible = hideOwnerWhenInvisible;
    }

    /**
     * Puts the construction-time values back and calls PearlEtaClient.refreshSettings. It does
     * nothing after a save, so closing after a save keeps the saved values.
     */
    private void restoreOriginal() {
        if (saved) {
            return;
        }

        config.nameplateEnabled = initialEnabled;
        config.nameplateColor = initialColor & 0xFFFFFF;
        config.nameplateTextScale = initialTextScale;
        config.nameplatePrecision = initialPrecision;
        config.nameplateFormatMode = initialFormatMode;
        config.nameplateShowOwner = initialShowOwner;
        config.nameplateOwnerColorMode = initialOwnerColorMode;
        config.nameplateOwnerColor = initialOwnerColor & 0xFFFFFF;
        config.nameplateOutline = initialOutline;
        config.nameplateHideOwnerWhenInvisible = initialHideOwnerWhenInvisible;

        PearlEtaClient.refreshSettings();
    }

    /**
     * Order matters: changes are applied before config.save so the latest edits are written, and
     * saved is set before the refresh so any later close leaves the config alone.
     */
    private void saveSettings() {
        applyChanges();
        config.save();
        saved = true;
        PearlEtaClient.refreshSettings();
    }

    private void saveAndBack() {
        saveSettings();
        Minecraft.getInstance().gui.setScreen(previousScreen);
    }

    private void saveAndQuit() {
        saveSettings();
        // A null screen closes the menu entirely instead of returning to the previous screen.
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Override
    public void onClose() {
        // Closing without a button, for example with Escape, discards changes exactly like the
        // Back button.
        restoreOriginal();
        Minecraft.getInstance().gui.setScreen(previousScreen);
    }

    private void refreshAll() {
        updateScalePreview();
        updateButtonLabels();
    }

    private void updateScalePreview() {
        // textScale is clamped again for the current mode, then the slider gets its new maximum
        // before its step. setMaxValue already clamps the old step (400 drops to 300 when the
        // maximum falls to 300) before setStep applies the clamped scale.
        textScale = PearlEtaConfig.clampNameplateTextScale(textScale, formatMode);

        if (scaleSlider != null) {
            scaleSlider.setMaxValue(sliderMaxFor(formatMode));
            scaleSlider.setStep(Math.round(textScale * 100.0F));
        }
    }

    private void updateButtonLabels() {
        if (enabledButton != null) {
            enabledButton.setMessage(Component.literal(
                "Show Info Above Thrown Ender Pearls: " + (enabled ? "ON" : "OFF")
            ));
        }

        if (colorButton != null) {
            colorButton.setMessage(Component.literal("Text Color: " + colorName(textColor)));
        }

        if (precisionButton != null) {
            precisionButton.setMessage(Component.literal("Precision: " + precision + " decimals"));
        }

        if (formatButton != null) {
            formatButton.setMessage(Component.literal("Timer Text Mode: " + formatModeName(formatMode)));
        }

        if (showOwnerButton != null) {
            showOwnerButton.setMessage(Component.literal("Show Thrower's Username: " + (showOwner ? "ON" : "OFF")));
        }

        if (ownerColorButton != null) {
            // Custom mode (2) shows the chosen color's name; the other modes show the mode's name.
            String label = ownerColorMode == 2
                ? colorName(ownerColor)
                : ownerColorModeName(ownerColorMode);
            ownerColorButton.setMessage(Component.literal("Thrower Name Color: " + label));
            // The owner color and hide buttons are disabled while the thrower's name is hidden,
            // since both settings only affect that name.
            ownerColorButton.active = showOwner;
        }

        if (outlineButton != null) {
            outlineButton.setMessage(Component.literal("Text Outline: " + (outline ? "ON" : "OFF")));
        }

        if (hideOwnerButton != null) {
            hideOwnerButton.setMessage(Component.literal(
                "Hide Thrower Name When Invisible: " + (hideOwnerWhenInvisible ? "ON" : "OFF")
            ));
            hideOwnerButton.active = showOwner;
        }
    }

    /**
     * Left empty, so the screen draws no default background behind its panel.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractTransparentBackground(GuiGraphicsExtractor guiGraphics) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The config is overwritten with the working values every frame, so anything that reads it
        // sees the edits live; restoreOriginal undoes this when changes are discarded.
        applyChanges();

        // The fill's alpha is 0x01 out of 0xFF, so it is almost fully transparent.
        guiGraphics.fill(0, 0, width, height, 0x01000000);

        // Runs each frame, which also clamps the scroll offset again if the content or viewport
        // size has changed.
        layoutWidgets();

        drawCenteredTitle(guiGraphics, title, 18, 0xFFFFFF);
        drawCenteredTitle(
            guiGraphics,
            Component.literal("Settings for the text shown above every thrown Ender Pearl"),
            38,
            0xFFFFFF
        );

        // Clips the widgets, the "Style" label and the swatches to the band between contentTop and
        // viewportBottom. mouseClicked rejects clicks outside that same band.
        guiGraphics.enableScissor(panelX, contentTop(), panelX + panelWidth, viewportBottom());
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        drawText(
            guiGraphics,
            Component.literal("Style"),
            contentX,
            scaleSlider.getY() - font.lineHeight - 6,
            0xFFFFFF
        );

        drawColorSwatch(guiGraphics, colorButton.getY(), textColor);
        drawColorSwatch(guiGraphics, ownerColorButton.getY(), effectiveOwnerColor());

        guiGraphics.disableScissor();

        // The preview sits outside the panel, so it is drawn only after the panel's clip is
        // removed.
        drawPreview(guiGraphics);
    }

    private void drawPreview(GuiGraphicsExtractor guiGraphics) {
        // With width 480 and the panel ending at 280, boxLeft = 288, boxRight = 472, boxWidth =
        // 184 and centerX = 380. The min/max calls keep the box at least 1 pixel wide on narrow
        // screens.
        int boxLeft = Math.min(panelX + panelWidth + 8, Math.max(8, width - 9));
        int boxRight = Math.max(boxLeft + 1, width - 8);
        int boxTop = Math.min(58, Math.max(0, height - 2));
        int boxBottom = Math.max(boxTop + 1, height - 8);
        int boxWidth = Math.max(1, boxRight - boxLeft);
        int centerX = boxLeft + boxWidth / 2;

        guiGraphics.enableScissor(boxLeft, boxTop, boxRight, boxBottom);

        drawFittedText(guiGraphics, "Live Above Thrown Ender Pearls Preview",
            centerX, 72, Math.max(1, boxWidth - 4), 1.0F, 0xFFFFFF, false);

        drawFittedText(guiGraphics, "The preview is fitted to stay on-screen",
            centerX, 88, Math.max(1, boxWidth - 4), 1.0F, 0xAAAAAA, false);

        int pearlX = centerX;
        // With height 300: boxTop = 58, boxBottom = 292, and 300/2 + 28 = 178 lies inside [120,
        // 285], so the pearl is drawn at 178.
        int pearlY = clamp(height / 2 + 28,
            boxTop + 62,
            Math.max(boxTop + 62, boxBottom - 7));

        guiGraphics.fill(pearlX - 6, pearlY - 6, pearlX + 7, pearlY + 7, 0xFF153C3C);
        drawBorder(guiGraphics, pearlX - 6, pearlY - 6, 13, 13, 0xFF55FFFF);
        guiGraphics.fill(pearlX - 2, pearlY - 2, pearlX + 3, pearlY + 3, 0xFF55FFFF);

        if (!enabled) {
            drawFittedText(guiGraphics, "Above Thrown Ender Pearls is disabled",
                pearlX, pearlY - 44, Math.max(1, boxWidth - 10), 1.0F, 0xFFFF5555, false);
            guiGraphics.disableScissor();
            return;
        }

        // A fixed sample time of 1.23 is shown at the chosen precision: 2 gives "1.23s" and 0
        // gives "1s". Locale.ROOT keeps the decimal separator a dot.
        String timer = String.format(Locale.ROOT, "%." + precision + "f", 1.23) + "s";
        String stats = switch (clamp(formatMode, 0, 2)) {
            case 1 -> "ETA: " + timer;
            case 2 -> timer;
            default -> "Pearl will land in: " + timer;
        };

        String owner = "ExamplePlayer";
        String separator = " | ";
        String fullText = showOwner ? owner + separator + stats : stats;

        float presetScale = PearlEtaConfig.clampNameplateTextScale(textScale, formatMode);
        int fullWidth = Math.max(1, font.width(fullText));
        int fullHeight = Math.max(1, font.lineHeight);
        // widthFit is the scale at which the text fills the box width minus 12, and heightFit is
        // the scale at which it fits between boxTop + 48 and the pearl. For text 180 wide in a
        // 184-wide box, widthFit = 172/180 ≈ 0.96, so a preset of 1.0 shrinks to about 0.96.
        float widthFit = (float) Math.max(1, boxWidth - 12) / fullWidth;
        float heightFit = (float) Math.max(1, pearlY - (boxTop + 48)) / fullHeight;
        float previewScale = Math.max(0.01F, Math.min(presetScale, Math.min(widthFit, heightFit)));

        int scaledWidth = Math.round(fullWidth * previewScale);
        int scaledHeight = Math.round(fullHeight * previewScale);
        // The text is centered over the pearl, then kept 4 pixels inside the box and in the space
        // above the pearl.
        int drawX = clamp(pearlX - scaledWidth / 2,
            boxLeft + 4,
            Math.max(boxLeft + 4, boxRight - 4 - scaledWidth));
        int drawY = clamp(pearlY - scaledHeight - 14,
            boxTop + 46,
            Math.max(boxTop + 46, boxBottom - scaledHeight));

        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().scale(previewScale, previewScale);

        // The pose is now scaled, so screen coordinates are divided by the scale: drawX 100 at
        // scale 0.5 becomes 200.
        int scaledDrawX = Math.round(drawX / previewScale);
        int scaledDrawY = Math.round(drawY / previewScale);

        if (outline) {
            TextRenderer.renderOutline(guiGraphics, font,
                Component.literal(fullText),
                scaledDrawX,
                scaledDrawY,
                0xFFFFFFFF);
        }

        // The owner, separator and stats are drawn as separate pieces so the owner can have its
        // own color. Widths are added unscaled because the pose applies the scale.
        int drawnX = scaledDrawX;
        if (showOwner) {
            guiGraphics.text(font, owner, drawnX, scaledDrawY,
                opaqueArgb(effectiveOwnerColor()), false);
            drawnX += font.width(owner);

            guiGraphics.text(font, separator, drawnX, scaledDrawY,
                opaqueArgb(textColor), false);
            drawnX += font.width(separator);
        }

        guiGraphics.text(font, stats, drawnX, scaledDrawY,
            opaqueArgb(textColor), false);

        guiGraphics.pose().popMatrix();

        // The 0.001 margin keeps float rounding from showing the "fitted" note when no real
        // shrinking happened.
        if (previewScale + 0.001F < presetScale) {
            int actualPercent = Math.round(presetScale * 100.0F);
            drawFittedText(guiGraphics,
                "Preview fitted - in-game size remains " + actualPercent + "%",
                centerX,
                Math.min(boxBottom - font.lineHeight, pearlY + 16),
                Math.max(1, boxWidth - 4),
                1.0F,
                0xFFFFD54A,
                false);
        }

        guiGraphics.disableScissor();
    }

    /**
     * Coordinates are inclusive, so a width of 13 covers x through x + 12.
     */
    private static void drawBorder(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.horizontalLine(x, x + width - 1, y, color);
        guiGraphics.horizontalLine(x, x + width - 1, y + height - 1, color);
        guiGraphics.verticalLine(x, y, y + height - 1, color);
        guiGraphics.verticalLine(x + width - 1, y, y + height - 1, color);
    }

    private void drawFittedText(GuiGraphicsExtractor guiGraphics, String text, int centerX, int y,
                                int maxWidth, float maxScale, int color, boolean outlined) {
        int textWidth = Math.max(1, font.width(text));
        // The scale shrinks to fit maxWidth but never grows above maxScale; the text is centered
        // in screen space, then the position is divided by the scale for the scaled pose.
        float scale = Math.max(0.01F, Math.min(maxScale, (float) maxWidth / textWidth));
        int drawX = centerX - Math.round(textWidth * scale) / 2;

        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().scale(scale, scale);
        int scaledDrawX = Math.round(drawX / scale);
        int scaledDrawY = Math.round(y / scale);
        if (outlined) {
            TextRenderer.renderOutline(guiGraphics, font,
                Component.literal(text), scaledDrawX, scaledDrawY, 0xFFFFFFFF);
        }
        guiGraphics.text(font, text, scaledDrawX, scaledDrawY, opaqueArgb(color), false);
        guiGraphics.pose().popMatrix();
    }

    /**
     * Registers the widget with the screen and records its content offset. With the spacing in
     * init, the last button sits at 340, so contentHeight ends at 360.
     */
    private <T extends AbstractWidget> T addScrollableWidget(T widget, int baseY, int height) {
        T result = addRenderableWidget(widget);
        widgetEntries.add(new WidgetEntry(result, baseY, height));
        contentHeight = Math.max(contentHeight, baseY + height);
        return result;
    }

    private int contentTop() {
        return panelY + 54;
    }

    private int viewportBottom() {
        return panelY + panelHeight - 10;
    }

    private int viewportHeight() {
        return viewportBottom() - contentTop();
    }

    /**
     * With screen height 240, the viewport runs from 64 to 220 (156 tall), so the content can
     * scroll up to 360 − 156 = 204.
     */
    private float maxScroll() {
        return Math.max(0.0F, contentHeight - viewportHeight());
    }

    private void layoutWidgets() {
        scrollOffset = Math.max(0.0F, Math.min(maxScroll(), scrollOffset));

        int top = contentTop();

        for (WidgetEntry entry : widgetEntries) {
            entry.widget.setX(contentX);
            // The cast drops any fractional scroll, so widgets always land on whole pixels.
            entry.widget.setY(top + entry.baseY - (int) scrollOffset);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
            // Each scroll notch moves the content 18 pixels; a positive verticalAmount lowers the
            // offset. layoutWidgets clamps the result.
            scrollOffset -= (float) (verticalAmount * 18.0);
            layoutWidgets();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any click above or below the visible band is swallowed, so widgets scrolled out of view
        // cannot be clicked.
        if (event.y() < contentTop() || event.y() >= viewportBottom()) {
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawColorSwatch(GuiGraphicsExtractor guiGraphics, int y, int color) {
        int size = 10;
        // A 10-pixel square with a 1-pixel black border, set near the right edge of the button;
        // the +5 centers it in the 20-pixel button.
        int x = contentX + contentWidth - 16;
        int drawY = y + 5;

        guiGraphics.fill(x - 1, drawY - 1, x + size + 1, drawY + size + 1, 0xFF000000);
        guiGraphics.fill(x, drawY, x + size, drawY + size, 0xFF000000 | (color & 0xFFFFFF));
    }

    private void drawCenteredTitle(GuiGraphicsExtractor guiGraphics, Component text, int y, int color) {
        drawCenteredTextAt(guiGraphics, text, width / 2, y, color);
    }

    private void drawText(GuiGraphicsExtractor guiGraphics, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x, y, opaqueArgb(color), false);
    }

    private void drawCenteredTextAt(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
        int width = font.width(text);
        guiGraphics.text(font, text, centerX - width / 2, y, opaqueArgb(color), false);
    }

    private void cycleOwnerColor() {
        // Cycles Default → Match Pearl Timer → Custom. Custom starts at the first palette color
        // and steps through the palette; after the last entry it returns to Default. A custom
        // color not in the palette jumps to the first entry.
        if (ownerColorMode == 0) {
            ownerColorMode = 1;
            return;
        }

        if (ownerColorMode == 1) {
            ownerColorMode = 2;
            ownerColor = colors[0];
            return;
        }

        for (int i = 0; i < colors.length; i++) {
            if ((ownerColor & 0xFFFFFF) == colors[i]) {
                if (i == colors.length - 1) {
                    ownerColorMode = 0;
                } else {
                    ownerColor = colors[i + 1];
                }
                return;
            }
        }

        ownerColor = colors[0];
    }

    static int nextColor(int color) {
        // A color not in the palette keeps index 0 and so yields colors[1]. The last entry wraps
        // around to the first.
        int normalized = color & 0xFFFFFF;
        int index = 0;

        for (int i = 0; i < colors.length; i++) {
            if ((colors[i] & 0xFFFFFF) == normalized) {
                index = i;
                break;
            }
        }

        return colors[(index + 1) % colors.length];
    }

    static String colorName(int color) {
        int normalized = color & 0xFFFFFF;

        for (int i = 0; i < colors.length; i++) {
            if ((colors[i] & 0xFFFFFF) == normalized) {
                return colorNames[i];
            }
        }

        // Colors not in the palette are shown in hex, for example 0x123456 becomes "#123456".
        return String.format(Locale.ROOT, "#%06X", normalized);
    }

    private int effectiveOwnerColor() {
        // Mode 1 copies the timer text color, mode 2 uses the custom color, and anything else
        // falls back to white.
        return switch (clamp(ownerColorMode, 0, 2)) {
            case 1 -> textColor & 0xFFFFFF;
            case 2 -> ownerColor & 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    private static String ownerColorModeName(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 1 -> "Match Pearl Timer";
            case 2 -> "Custom";
            default -> "Default";
        };
    }

    private static String formatModeName(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 1 -> "Short";
            case 2 -> "Time Only";
            default -> "Full";
        };
    }

    private static int sliderMaxFor(int mode) {
        // Full mode (0) allows up to 300%; the shorter modes allow up to 500%.
        return clamp(mode, 0, 2) == 0
            ? 300
            : 500;
    }

    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    static int opaqueArgb(int color) {
        // A color with zero alpha is made opaque (0x00FF00 becomes 0xFF00FF00); a color that
        // already has alpha, such as 0x80FFFFFF, is kept unchanged.
        return (color & 0xFF000000) == 0
            ? 0xFF000000 | (color & 0xFFFFFF)
            : color;
    }

    /**
     * Maps the base slider's 0..1 value onto whole steps from minValue to maxValue. step is the
     * current integer, and onChange runs only when a drag changes it.
     */
    static final class ScaleSlider extends AbstractSliderButton {
        private final int minValue;
        private int maxValue;
        private int step;
        private final IntFunction<String> labelFunction;
        private final IntConsumer onChange;

        ScaleSlider(
            int x,
            int y,
            int width,
            int height,
            int minValue,
            int maxValue,
            int value,
            IntFunction<String> labelFunction,
            IntConsumer onChange
        ) {
            super(
                x,
                y,
                width,
                height,
                Component.empty(),
                toFraction(minValue, maxValue, value)
            );

            this.minValue = minValue;
            this.maxValue = maxValue;
            this.step = clamp(value, minValue, maxValue);
            this.labelFunction = labelFunction;
            this.onChange = onChange;

            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(
                labelFunction == null ? "" : labelFunction.apply(step)
            ));
        }

        @Override
        protected void applyValue() {
            // With min 50, max 300 and value 0.2, the step is round(50 + 250 × 0.2) = 100.
            int newStep = fromFraction(minValue, maxValue, this.value);

            if (newStep != step) {
                step = newStep;
                onChange.accept(step);
            }

            updateMessage();
        }

        /**
         * Sets the step from code without calling onChange, so updating the slider from the screen
         * does not feed back into textScale.
         */
        void setStep(int newStep) {
            step = clamp(newStep, minValue, maxValue);
            value = toFraction(minValue, maxValue, step);
            updateMessage();
        }

        void setMaxValue(int newMaxValue) {
            // The maximum is kept above minValue so the denominator in toFraction is never zero.
            maxValue = Math.max(minValue + 1, newMaxValue);
            setStep(step);
        }

        private static double toFraction(int min, int max, int value) {
            int clamped = clamp(value, min, max);
            // Example: 100 in the range 50..300 gives (100 − 50) / 250 = 0.2.
            return (double) (clamped - min) / (max - min);
        }

        private static int fromFraction(int min, int max, double fraction) {
            return (int) Math.round(
                min + (max - min) * Math.max(0.0D, Math.min(1.0D, fraction))
            );
        }
    }
}
