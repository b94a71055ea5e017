/*
 * Edits the above-player pearl HUD settings in a scrolling panel of buttons and sliders on the
 * left, with a live preview on the right. The constructor snapshots each config field as an
 * original and copies it, clamped, into a working field. Buttons, sliders and preview drags change
 * only the working fields, and applySettings copies them into the shared config object every
 * frame, so the config holds the edits while the screen is open. Saving writes to disk and sets
 * saved, which turns restoreOriginal into a no-op. The discard button and onClose put the snapshot
 * back. init builds rows at fixed content offsets, layoutWidgets shifts them by the scroll offset,
 * and a scissor clips them to the list area.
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
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

public final class PearlHudSettingsScreen extends Screen {
    /**
     * Cycle order for both color buttons. Entry i is named by COLOR_NAMES[i], so the two arrays
     * must keep the same length and order.
     */
    private static final int[] PALETTE_COLORS = {
            0xFFFFFF, 0xFFD54A, 0x55FFFF, 0x20DFFF, 0x55FF55, 0xFF5555, 0xAA55FF, 0xFF55FF, 0x5555FF, 0xFFAA00, 0xAAAAAA, 0x000000
    };
    private static final String[] COLOR_NAMES = {
            "White", "Yellow", "Aqua", "Cyan", "Green", "Red", "Purple", "Pink", "Blue", "Orange", "Gray", "Black"
    };

    /**
     * Screen shown by every exit except Save & Quit.
     */
    private final Screen parent;
    private final PearlEtaConfig settings;
    /**
     * Snapshot of the config at construction, written back by restoreOriginal when the screen
     * closes without saving. It is kept unclamped, so a discard restores the exact stored values.
     */
    private final boolean originalEnabled;
    private final int originalColor;
    private final int originalNameColorMode;
    private final int originalNameColor;
    private final boolean originalHideNameWhenInvisible;
    private final boolean originalHideNameWhenSneaking;
    private final float originalTextScale;
    private final int originalPrecision;
    private final int originalFormatMode;
    private final boolean originalOutline;
    private final int originalYLevel;

    /**
     * Becomes true once saveSettings has written to disk. From then on restoreOriginal returns
     * early, so a later close does not undo the save.
     */
    private boolean saved;
    /**
     * Working copies that the widgets edit and applySettings copies into the config.
     */
    private boolean hudEnabled;
    private int timerColor;
    private int nameColorMode;
    private int nameColor;
    private boolean hideNameWhenInvisible;
    private boolean hideNameWhenSneaking;
    private float textScale;
    private int precision;
    private int formatMode;
    private boolean outline;
    private int yLevel;
    /**
     * True while the left button drags the preview timer. dragStartY holds the mouse y at the
     * press and dragStartValue the Y-level fraction at that moment.
     */
    private boolean dragging;
    private double dragStartY;
    private double dragStartValue;

    private ValueSliderButton textScaleSlider;
    private ValueSliderButton yLevelSlider;
    private Button hudToggleButton;
    private Button timerColorButton;
    private Button nameColorButton;
    private Button hideInvisibleButton;
    private Button hideSneakingButton;
    private Button precisionButton;
    private Button formatButton;
    private Button outlineButton;

    /**
     * Panel and content geometry, recomputed by init.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentWidth;
    /**
     * Bottom of the lowest row in content coordinates. Together with the list height it bounds
     * scrolling.
     */
    private int contentHeight;
    /**
     * Pixels the rows are shifted up. layoutWidgets keeps it within 0..getMaxScroll().
     */
    private float scrollOffset;
    /**
     * Each widget with its fixed content offset, so layoutWidgets can place it again after a
     * scroll.
     */
    private final List<WidgetEntry> widgetEntries = new ArrayList<>();

    public PearlHudSettingsScreen(Screen parent, PearlEtaConfig settings) {
        super(Component.literal("Above Player Pearl HUD"));
        this.parent = parent;
        this.settings = settings;
        this.originalEnabled = settings.playerHudEnabled;
        this.originalColor = settings.playerHudColor;
        this.originalNameColorMode = settings.playerHudNameColorMode;
        this.originalNameColor = settings.playerHudNameColor;
        this.originalHideNameWhenInvisible = settings.playerHudHideNameWhenInvisible;
        this.originalHideNameWhenSneaking = settings.playerHudHideNameWhenSneaking;
        this.originalTextScale = settings.playerHudTextScale;
        this.originalPrecision = settings.playerHudPrecision;
        this.originalFormatMode = settings.playerHudFormatMode;
        this.originalOutline = settings.playerHudOutline;
        this.originalYLevel = settings.playerHudYLevel;
        this.saved = false;
        this.hudEnabled = settings.playerHudEnabled;
        this.timerColor = settings.playerHudColor;
        // Out-of-range stored values are clamped here (a stored precision of 7 becomes 3), while
        // the originals keep the raw value.
        this.nameColorMode = clamp(settings.playerHudNameColorMode, 0, 2);
        // Only the low 24 RGB bits are kept; alpha is added back when drawing.
        this.nameColor = settings.playerHudNameColor & 0xFFFFFF;
        this.hideNameWhenInvisible = settings.playerHudHideNameWhenInvisible;
        this.hideNameWhenSneaking = settings.playerHudHideNameWhenSneaking;
        this.textScale = PearlEtaConfig.clampPlayerHudTextScale(settings.playerHudTextScale);
        this.precision = clamp(settings.playerHudPrecision, 0, 3);
        this.formatMode = clamp(settings.playerHudFormatMode, 0, 2);
        this.outline = settings.playerHudOutline;
        this.yLevel = PearlEtaConfig.clampPlayerHudYLevel(settings.playerHudYLevel);
    }

    @Override
    protected void init() {
        // Drag and scroll state are reset and widgetEntries is cleared before the rebuild, so
        // repeated init calls leave neither stale rows nor an offset past the new maximum.
        this.dragging = false;
        this.panelLeft = 10;
        this.panelTop = 10;
        // The panel is 150 px narrower than the screen, held within 200..290. A 400-wide screen
        // gives 250, a 500-wide one 290 and a 300-wide one 200.
        this.panelWidth = Math.min(290, Math.max(200, this.width - 150));
        this.panelHeight = this.height - 20;
        this.contentX = this.panelLeft + 10;
        this.contentWidth = this.panelWidth - 20;
        this.scrollOffset = 0;
        this.contentHeight = 0;
        this.widgetEntries.clear();

        // y is the content offset of the next row: 26 between buttons and larger gaps between
        // groups. The last row starts at 378, so contentHeight ends at 398.
        int y = 0;
        // Widgets are built at y 0 with an empty label. layoutWidgets sets the real y, and
        // refreshButtonLabels sets the text at the end of init.
        this.hudToggleButton = Button.builder(Component.empty(), button -> {
            hudEnabled = !hudEnabled;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.hudToggleButton, y, 20);
        y += 38;

        // Percent slider from 50 to 200. A textScale of 1.25 starts it at 125, and moving it to 80
        // sets textScale to 0.8.
        this.textScaleSlider = new ValueSliderButton(this.contentX, 0, this.contentWidth, 20, 50, 200, Math.round(this.textScale * 100),
                value -> "Text Size: " + value + "%", value -> this.textScale = value / 100.0F);
        this.addRow(this.textScaleSlider, y, 20);
        y += 38;

        // Y level slider over 100..150; only 100 gets the name-tag label.
        this.yLevelSlider = new ValueSliderButton(this.contentX, 0, this.contentWidth, 20, 100, 150, this.yLevel, value -> "Y Level: " + value + (value == 100 ? " (Name Tag)" : " (Upper)"),
                value -> this.yLevel = value);
        this.addRow(this.yLevelSlider, y, 20);
        y += 30;

        this.timerColorButton = Button.builder(Component.empty(), button -> {
            timerColor = nextPaletteColor(timerColor);
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.timerColorButton, y, 20);
        y += 26;

        this.nameColorButton = Button.builder(Component.empty(), button -> {
            cycleNameColor();
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.nameColorButton, y, 20);
        y += 26;

        this.precisionButton = Button.builder(Component.empty(), button -> {
            // Cycles through 0, 1, 2, 3 and back to 0 decimals.
            precision = (precision + 1) % 4;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.precisionButton, y, 20);
        y += 26;

        this.formatButton = Button.builder(Component.empty(), button -> {
            // Cycles through 0 Full, 1 Short and 2 Time Only.
            formatMode = (formatMode + 1) % 3;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.formatButton, y, 20);
        y += 26;

        this.outlineButton = Button.builder(Component.empty(), button -> {
            outline = !outline;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.outlineButton, y, 20);
        y += 26;

        this.hideInvisibleButton = Button.builder(Component.empty(), button -> {
            hideNameWhenInvisible = !hideNameWhenInvisible;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.hideInvisibleButton, y, 20);
        y += 26;

        this.hideSneakingButton = Button.builder(Component.empty(), button -> {
            hideNameWhenSneaking = !hideNameWhenSneaking;
            refreshButtonLabels();
        }).bounds(this.contentX, 0, this.contentWidth, 20).build();
        this.addRow(this.hideSneakingButton, y, 20);
        y += 38;

        this.addRow(Button.builder(Component.literal("Reset Above Player Pearl HUD"), button -> resetDefaults())
                .bounds(this.contentX, 0, this.contentWidth, 20).build(), y, 20);
        y += 26;
        this.addRow(Button.builder(Component.literal("Save & Back"), button -> saveAndBack())
                .bounds(this.contentX, 0, this.contentWidth, 20).build(), y, 20);
        y += 26;
        this.addRow(Button.builder(Component.literal("Save & Quit"), button -> saveAndQuit())
                .bounds(this.contentX, 0, this.contentWidth, 20).build(), y, 20);
        y += 26;
        // Discard: undoes the live edits in the config before returning to parent.
        this.addRow(Button.builder(Component.literal("Back (Discard Unsaved Changes)"), button -> {
            restoreOriginal();
            Minecraft.getInstance().gui.setScreen(parent);
        }).bounds(this.contentX, 0, this.contentWidth, 20).build(), y, 20);

        // Labels are set once every button exists, and the rows are placed for the reset scroll
        // offset.
        refreshButtonLabels();
        layoutWidgets();
    }

    /**
     * Sets the working defaults, then pushes the two slider positions by hand, because
     * ValueSliderButton.setValue moves a slider without calling its onChange. The config picks up
     * the defaults at the next applySettings.
     */
    private void resetDefaults() {
        this.hudEnabled = true;
        this.timerColor = 0xFFFFFF;
        this.nameColorMode = 0;
        this.nameColor = 0xFFFFFF;
        this.hideNameWhenInvisible = false;
        this.hideNameWhenSneaking = false;
        this.textScale = 1.0F;
        this.precision = 2;
        this.formatMode = 2;
        this.outline = false;
        this.yLevel = 100;
        this.textScaleSlider.setValue(Math.round(this.textScale * 100));
        this.yLevelSlider.setValue(this.yLevel);
        refreshButtonLabels();
    }

    /**
     * Copies the working fields into the config with the same masks and clamps the constructor
     * used. It runs every frame, after each preview drag step and before saving.
     */
    private void applySettings() {
        settings.playerHudEnabled = hudEnabled;
        settings.playerHudColor = timerColor & 0xFFFFFF;
        settings.playerHudNameColorMode = clamp(nameColorMode, 0, 2);
        settings.playerHudNameColor = nameColor & 0xFFFFFF;
        settings.playerHudHideNameWhenInvisible = hideNameWhenInvisible;
        settings.playerHudHideNameWhenSneaking = hideNameWhenSneaking;
        settings.playerHudTextScale = PearlEtaConfig.clampPlayerHudTextScale(textScale);
        settings.playerHudPrecision = clamp(precision, 0, 3);
        settings.playerHudFormatMode = clamp(formatMode, 0, 2);
        settings.playerHudOutline = outline;
        settings.playerHudYLevel = PearlEtaConfig.clampPlayerHudYLevel(yLevel);
    }

    /**
     * Writes back the raw snapshot, masking only the two colors.
     */
    private void restoreOriginal() {
        if (saved) {
            return;
        }
        settings.playerHudEnabled = originalEnabled;
        settings.playerHudColor = originalColor & 0xFFFFFF;
        settings.playerHudNameColorMode = originalNameColorMode;
        settings.playerHudNameColor = originalNameColor & 0xFFFFFF;
        settings.playerHudHideNameWhenInvisible = originalHideNameWhenInvisible;
        settings.playerHudHideNameWhenSneaking = originalHideNameWhenSneaking;
        settings.playerHudTextScale = originalTextScale;
        settings.playerHudPrecision = originalPrecision;
        settings.playerHudFormatMode = originalFormatMode;
        settings.playerHudOutline = originalOutline;
        settings.playerHudYLevel = originalYLevel;
    }

    /**
     * The order matters. Working fields are applied before settings.save() so the file gets the
     * current edits, and saved is set only after that.
     */
    private void saveSettings() {
        applySettings();
        settings.save();
        saved = true;
    }

    private void saveAndBack() {
        saveSettings();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void saveAndQuit() {
        saveSettings();
        // Passing null closes the GUI instead of opening parent.
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Override
    public void onClose() {
        // Reverts unsaved edits before showing parent.
        restoreOriginal();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /**
     * Each button is null-checked, so a button that init has not yet built is simply skipped.
     */
    private void refreshButtonLabels() {
        if (hudToggleButton != null) {
            hudToggleButton.setMessage(Component.literal("Above Player Pearl HUD: " + (hudEnabled ? "ON" : "OFF")));
        }
        if (timerColorButton != null) {
            timerColorButton.setMessage(Component.literal("Timer Color: " + colorName(timerColor)));
        }
        if (nameColorButton != null) {
            // In Custom mode the label shows the palette name or hex of nameColor; the other modes
            // show Default or Match Timer.
            nameColorButton.setMessage(Component.literal("Player Name Color: " + (nameColorMode == 2 ? colorName(nameColor) : nameColorModeLabel(nameColorMode))));
        }
        if (hideInvisibleButton != null) {
            hideInvisibleButton.setMessage(Component.literal("Hide Player Name When Invisible: " + (hideNameWhenInvisible ? "ON" : "OFF")));
        }
        if (hideSneakingButton != null) {
            hideSneakingButton.setMessage(Component.literal("Hide Player Name When Sneaking: " + (hideNameWhenSneaking ? "ON" : "OFF")));
        }
        if (precisionButton != null) {
            precisionButton.setMessage(Component.literal("Precision: " + precision + " decimals"));
        }
        if (formatButton != null) {
            String mode = switch (formatMode) {
                case 0 -> "Full";
                case 1 -> "Short";
                default -> "Time Only";
            };
            formatButton.setMessage(Component.literal("Timer Text Mode: " + mode));
        }
        if (outlineButton != null) {
            outlineButton.setMessage(Component.literal("Timer Outline: " + (outline ? "ON" : "OFF")));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // applySettings runs each frame, so the config always holds the working values while the
        // screen is open. layoutWidgets also runs each frame, so the rows follow the scroll
        // offset.
        applySettings();
        g.fill(0, 0, this.width, this.height, 0x66000000);
        layoutWidgets();
        renderCenteredText(g, this.title, 18, 0xFFFFFFFF);
        renderCenteredText(g, Component.literal("Countdown for the pearl thrown by each player"), 36, 0xFFFFFFFF);

        // The scissor cuts off rows and swatches scrolled past the list edges. The preview is
        // drawn after disableScissor, so it is never clipped.
        g.enableScissor(this.panelLeft, getListTop(), this.panelLeft + this.panelWidth, getListBottom());
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Each swatch uses its button's current y, so it scrolls with that button.
        renderColorSwatch(g, timerColorButton.getY(), timerColor);
        renderColorSwatch(g, nameColorButton.getY(), getNameColor());
        g.disableScissor();

        renderPreview(g, mouseX, mouseY);
    }

    private void renderPreview(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // The preview needs at least 80 px right of the panel. getPreviewBounds uses the same
        // test, so there is no drag target while the preview is hidden.
        if (this.width < this.panelLeft + this.panelWidth + 80) {
            return;
        }
        // The preview area keeps a 12 px margin on both sides. A panel spanning 10..300 on a
        // 500-wide screen gives 312..488 and centerX 400.
        int previewLeft = this.panelLeft + this.panelWidth + 12;
        int previewRight = this.width - 12;
        int centerX = (previewLeft + previewRight) / 2;
        // The figure anchor is half the height plus 30, but at least 100; a 240-high screen gives
        // 150.
        int playerY = Math.max(100, this.height / 2 + 30);

        g.fill(previewLeft, 52, previewRight, this.height - 12, 0x44000000);
        renderScaledText(g, Component.literal(hudEnabled ? "Drag timer up / down" : "Preview"), centerX, 62, 0xFFFFFFFF, 1.0f, false);

        // Simple player figure: head, body, eyes, pupils, mouth, hair
        g.fill(centerX - 12, playerY - 22, centerX + 13, playerY + 5, 0xFF8C6B4D);
        g.fill(centerX - 16, playerY + 5, centerX + 17, playerY + 48, 0xFF3A5F91);
        g.fill(centerX - 8, playerY - 16, centerX - 4, playerY - 12, 0xFFFFFFFF);
        g.fill(centerX + 4, playerY - 16, centerX + 8, playerY - 12, 0xFFFFFFFF);
        g.fill(centerX - 7, playerY - 15, centerX - 5, playerY - 13, 0xFF1A1A1A);
        g.fill(centerX + 5, playerY - 15, centerX + 7, playerY - 13, 0xFF1A1A1A);
        g.fill(centerX - 6, playerY - 7, centerX + 7, playerY - 6, 0xFF5A2E1F);
        g.fill(centerX - 14, playerY - 24, centerX + 15, playerY - 21, 0xFF3B2A1C);

        // With the HUD off, only the figure and a notice are drawn.
        if (!hudEnabled) {
            renderText(g, Component.literal("HUD disabled"), centerX, 84, 0xFFFF5555);
            return;
        }

        String previewText = buildPreviewText();
        TextBounds hudBounds = getPreviewBounds();
        if (hudBounds != null) {
            // The box is highlighted while dragging or while the mouse is over it.
            int bgColor = dragging || hudBounds.contains(mouseX, mouseY) ? 0x8866AACC : 0x44202020;
            g.fill(hudBounds.left(), hudBounds.top(), hudBounds.right(), hudBounds.bottom(), bgColor);
            // The text is drawn at top + 3, which equals renderY in getPreviewBounds and undoes
            // the box padding.
            renderScaledText(g, hudBounds.text(), centerX, hudBounds.top() + 3, 0xFFFFFFFF, textScale, outline);
        }

        int previewTextY = playerY - 38;
        // At the default level, the box already holds the name and timer, so the timer is repeated
        // below the figure with an Invisible prefix. At any other level, the name is drawn on its
        // own at previewTextY and the box holds only the timer.
        if (PearlEtaConfig.isDefaultHudYLevel(yLevel)) {
            renderScaledText(g, buildColoredText("Invisible: " + previewText), centerX, playerY + 58, 0xFFFFFFFF, textScale, outline);
        } else {
            renderText(g, Component.literal("PreviewPlayer"), centerX, previewTextY, withOpaqueAlpha(getNameColor()));
        }
    }

    private String buildPreviewText() {
        // The sample time 1.23 is formatted with the chosen decimals under Locale.ROOT, which
        // always uses a dot: precision 0 gives 1s, 2 gives 1.23s and 3 gives 1.230s.
        String time = String.format(Locale.ROOT, "%." + precision + "f", 1.23) + "s";
        return switch (formatMode) {
            case 0 -> "Pearl will land in: " + time;
            case 1 -> "ETA: " + time;
            default -> time;
        };
    }

    /**
     * Gives both where the preview timer is drawn and the hit box for dragging, so drawing and
     * clicking agree. Returns null when the HUD is off or the preview doesn't fit.
     */
    private TextBounds getPreviewBounds() {
        if (!hudEnabled || this.width < this.panelLeft + this.panelWidth + 80) {
            return null;
        }
        // Equal to renderPreview's centerX, because its two 12 px margins cancel out.
        int centerX = (this.panelLeft + this.panelWidth + this.width) / 2;
        int playerY = Math.max(100, this.height / 2 + 30);
        int previewTextY = playerY - 38;
        // Each whole unit of the level's fraction lifts the text 46 px above previewTextY.
        // mouseDragged uses the same 46 px scale.
        int renderY = previewTextY - (int) Math.round(PearlEtaConfig.yLevelToFraction(yLevel) * 46.0);
        Component text = PearlEtaConfig.isDefaultHudYLevel(yLevel)
                ? buildLabel("PreviewPlayer", buildPreviewText())
                : buildColoredText(buildPreviewText());
        // Uses the fitted scale, so the box matches the drawn text width; the box adds 3 px of
        // padding on each side.
        float scale = computeTextScale(text, centerX, textScale);
        int halfWidth = (int) Math.ceil(this.font.width(text) * scale / 2.0f);
        return new TextBounds(text, centerX - halfWidth - 3, renderY - 3, centerX + halfWidth + 3,
                renderY + (int) Math.ceil(this.font.lineHeight * scale) + 3);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        TextBounds hudBounds = getPreviewBounds();
        // Only a left click (button 0) inside the preview box starts a drag, and it clears widget
        // focus.
        if (event.button() == 0 && hudBounds != null && hudBounds.contains(event.x(), event.y())) {
            dragging = true;
            dragStartY = event.y();
            dragStartValue = PearlEtaConfig.yLevelToFraction(yLevel);
            setFocused(null);
            return true;
        }
        // Clicks outside the visible list are dropped, so widgets scrolled under the scissor can't
        // be pressed.
        if (event.x() < this.panelLeft || event.x() > this.panelLeft + this.panelWidth
                || event.y() < getListTop() || event.y() >= getListBottom()) {
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging && event.button() == 0) {
            // Moving the mouse up raises the fraction: 23 px above the press point adds 0.5 to the
            // starting fraction.
            double targetValue = dragStartValue + (dragStartY - event.y()) / 46.0;
            // Snap to the Y level whose fraction is closest to the dragged position
            int bestLevel = 100;
            double bestDistance = Double.POSITIVE_INFINITY;
            // Tries all 51 levels from 100 to 150; the strict < keeps the lower level on a tie.
            for (int level = 100; level <= 150; level++) {
                double distance = Math.abs(PearlEtaConfig.yLevelToFraction(level) - targetValue);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestLevel = level;
                }
            }
            yLevel = bestLevel;
            // setValue does not fire onChange, which is why yLevel is assigned first.
            // applySettings then pushes the new level to the config right away.
            yLevelSlider.setValue(yLevel);
            applySettings();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging && event.button() == 0) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Registers the widget with the screen and records its content offset; contentHeight grows to
     * the bottom of the lowest row.
     */
    private void addRow(AbstractWidget widget, int baseY, int height) {
        this.addRenderableWidget(widget);
        this.widgetEntries.add(new WidgetEntry(widget, baseY, height));
        this.contentHeight = Math.max(this.contentHeight, baseY + height);
    }

    /**
     * The list starts 48 px below the panel top, below the two title lines drawn at y 18 and 36.
     */
    private int getListTop() {
        return this.panelTop + 48;
    }

    /**
     * Example: a height of 240 gives panelHeight 220 and a list spanning 58..220, 162 px tall;
     * with contentHeight 398 the maximum scroll is 236.
     */
    private int getListBottom() {
        return this.panelTop + this.panelHeight - 10;
    }

    private int getListHeight() {
        return getListBottom() - getListTop();
    }

    private float getMaxScroll() {
        return Math.max(0, this.contentHeight - getListHeight());
    }

    private void layoutWidgets() {
        // The scroll is clamped first, so a resize or a large wheel step can't push rows past
        // either end. The maximum is zero when the content fits.
        this.scrollOffset = Math.max(0, Math.min(getMaxScroll(), this.scrollOffset));
        int top = getListTop();
        for (WidgetEntry entry : this.widgetEntries) {
            entry.widget().setX(this.contentX);
            // Screen y is the list top plus the content offset minus the scroll, truncated to
            // whole pixels.
            entry.widget().setY(top + entry.baseY() - (int) this.scrollOffset);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
        // Accepts the wheel anywhere over the panel, header area included.
        if (mouseX >= this.panelLeft && mouseX <= this.panelLeft + this.panelWidth
                && mouseY >= this.panelTop && mouseY <= this.panelTop + this.panelHeight) {
            // 18 px per wheel step. A positive v lowers the offset and moves the rows down.
            this.scrollOffset -= (float) (v * 18.0);
            layoutWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, h, v);
    }

    /**
     * Left empty, so no background is drawn here; the 0x66000000 fill in extractRenderState is the
     * screen's only backdrop.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractTransparentBackground(GuiGraphicsExtractor guiGraphicsExtractor) {
    }

    /**
     * Draws a 10×10 swatch with a 1 px black border, 16 px in from the row's right edge and 5 px
     * down, which centres it on a 20 px row.
     */
    private void renderColorSwatch(GuiGraphicsExtractor g, int y, int color) {
        int x = this.contentX + this.contentWidth - 16;
        int top = y + 5;
        g.fill(x - 1, top - 1, x + 11, top + 11, 0xFF000000);
        g.fill(x, top, x + 10, top + 10, withOpaqueAlpha(color));
    }

    private void renderCenteredText(GuiGraphicsExtractor g, Component text, int y, int color) {
        renderText(g, text, this.width / 2, y, color);
    }

    private void renderText(GuiGraphicsExtractor g, Component text, int centerX, int y, int color) {
        // Centres the text by shifting it left by half its width; alpha is forced opaque because
        // colors are stored as 24-bit RGB.
        g.text(this.font, text, centerX - this.font.width(text) / 2, y, withOpaqueAlpha(color), false);
    }

    /**
     * Translates to the centre point, then scales, then draws at minus half the unscaled width, so
     * the text stays centred on centerX at any scale. The finally block pops the matrix even if
     * drawing throws.
     */
    private void renderScaledText(GuiGraphicsExtractor g, Component text, int centerX, int y, int color, float scale, boolean outline) {
        float finalScale = computeTextScale(text, centerX, scale);
        g.pose().pushMatrix();
        try {
            g.pose().translate(centerX, y);
            g.pose().scale(finalScale, finalScale);
            TextRenderer.renderMaybeOutlined(g, this.font, text, -this.font.width(text) / 2, 0, withOpaqueAlpha(color), outline);
        } finally {
            g.pose().popMatrix();
        }
    }

    private float computeTextScale(Component text, int centerX, float scale) {
        // The allowed width is twice the smaller gap from centerX to either the panel edge plus 4
        // or the screen edge minus 4. In the 500-wide example both gaps are 96, giving 192 px. A
        // 240 px label then gets widthFit 0.8, which overrides a text scale of 1.5.
        int maxWidth = Math.max(1, Math.min(centerX - (this.panelLeft + this.panelWidth + 4), this.width - 4 - centerX) * 2);
        float widthFit = maxWidth / (float) Math.max(1, this.font.width(text));
        return Math.min(PearlEtaConfig.clampPlayerHudTextScale(scale), widthFit);
    }

    private Component buildLabel(String playerName, String timerText) {
        MutableComponent name = Component.literal(playerName);
        // Mode 0 leaves the name unstyled; the separator and the timer always use the timer color.
        if (nameColorMode != 0) {
            int color = getNameColor();
            name.withStyle(style -> style.withColor(TextColor.fromRgb(color)));
        }
        return name.append(Component.literal(" | ").withStyle(style -> style.withColor(TextColor.fromRgb(timerColor & 0xFFFFFF)))).append(buildColoredText(timerText));
    }

    private MutableComponent buildColoredText(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(TextColor.fromRgb(timerColor & 0xFFFFFF)));
    }

    /**
     * Mode 1 follows the timer color and mode 2 uses nameColor; mode 0 or any other value gives
     * white.
     */
    private int getNameColor() {
        return switch (clamp(nameColorMode, 0, 2)) {
            case 1 -> timerColor & 0xFFFFFF;
            case 2 -> nameColor & 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    private static String nameColorModeLabel(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 1 -> "Match Timer";
            case 2 -> "Custom";
            default -> "Default";
        };
    }

    /**
     * Cycles Default, Match Timer, then each palette color from the first, and returns to Default
     * after the last palette color. A custom color not in the palette restarts at the first entry
     * and stays in Custom mode.
     */
    private void cycleNameColor() {
        if (nameColorMode == 0) {
            nameColorMode = 1;
            return;
        }
        if (nameColorMode == 1) {
            nameColorMode = 2;
            nameColor = PALETTE_COLORS[0];
            return;
        }
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if ((nameColor & 0xFFFFFF) == PALETTE_COLORS[i]) {
                if (i == PALETTE_COLORS.length - 1) {
                    nameColorMode = 0;
                } else {
                    nameColor = PALETTE_COLORS[i + 1];
                }
                return;
            }
        }
        nameColor = PALETTE_COLORS[0];
    }

    /**
     * A color not in the palette falls back to index 0, so the next press gives the second entry,
     * Yellow; the last entry wraps to the first.
     */
    private static int nextPaletteColor(int color) {
        int rgb = color & 0xFFFFFF;
        int index = 0;
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if ((PALETTE_COLORS[i] & 0xFFFFFF) == rgb) {
                index = i;
                break;
            }
        }
        return PALETTE_COLORS[(index + 1) % PALETTE_COLORS.length];
    }

    /**
     * Palette colors show their names; any other color shows as six-digit hex, so 0x12AB34 gives
     * #12AB34.
     */
    private static String colorName(int color) {
        int rgb = color & 0xFFFFFF;
        for (int i = 0; i < PALETTE_COLORS.length; i++) {
            if ((PALETTE_COLORS[i] & 0xFFFFFF) == rgb) {
                return COLOR_NAMES[i];
            }
        }
        return String.format(Locale.ROOT, "#%06X", rgb);
    }

    /**
     * Adds full alpha only when the alpha byte is zero: 0x55FFFF becomes 0xFF55FFFF, while
     * 0x44000000 is left unchanged.
     */
    private static int withOpaqueAlpha(int color) {
        return (color & 0xFF000000) == 0 ? 0xFF000000 | (color & 0x00FFFFFF) : color;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * baseY is the row's offset in content coordinates, before scrolling.
     */
    private record WidgetEntry(AbstractWidget widget, int baseY, int height) {
    }

    private record TextBounds(Component text, int left, int top, int right, int bottom) {
        /**
         * All four edges count as inside.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
        }
    }

    /**
     * Integer slider over minValue..maxValue, built on the base slider's 0..1 value. onChange
     * fires only when the rounded integer changes, and setValue moves the slider without calling
     * onChange.
     */
    private static final class ValueSliderButton extends AbstractSliderButton {
        private final int minValue;
        private final int maxValue;
        private int currentValue;
        private final IntFunction<String> formatter;
        private final IntConsumer onChange;

        ValueSliderButton(int x, int y, int width, int height, int minValue, int maxValue, int value,
                          IntFunction<String> formatter, IntConsumer onChange) {
            super(x, y, width, height, Component.empty(), valueToFraction(minValue, maxValue, value));
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.currentValue = clamp(value, minValue, maxValue);
            this.formatter = formatter;
            this.onChange = onChange;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(formatter == null ? "" : formatter.apply(currentValue)));
        }

        @Override
        protected void applyValue() {
            // For 50..200, a fraction of 0.5 gives 125; the fraction is clamped to 0..1 before
            // rounding.
            int newValue = fractionToValue(minValue, maxValue, this.value);
            if (newValue != currentValue) {
                currentValue = newValue;
                onChange.accept(newValue);
            }
            updateMessage();
        }

        void setValue(int value) {
            this.currentValue = clamp(value, minValue, maxValue);
            this.value = valueToFraction(minValue, maxValue, this.currentValue);
            updateMessage();
        }

        /**
         * For 100..150, a value of 125 gives 0.5. Out-of-range values are clamped first, and min
         * must differ from max.
         */
        private static double valueToFraction(int min, int max, int value) {
            return (clamp(value, min, max) - min) / (double) (max - min);
        }

        private static int fractionToValue(int min, int max, double value) {
            return (int) Math.round(min + (max - min) * Math.max(0.0, Math.min(1.0, value)));
        }
    }
}
