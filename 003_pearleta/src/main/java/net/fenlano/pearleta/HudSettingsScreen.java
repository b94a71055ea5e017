/*
 * Edits the pearl HUD settings on a working copy and writes them to the config only when a save
 * button is pressed. The constructor copies PearlEtaConfig values into two PearlStyle buffers.
 * init builds a left-hand column of buttons and ValueSliders whose handlers change those buffers,
 * then call refreshSliders or refreshLabels to bring the slider positions and button texts back in
 * line. Widgets are kept as ListEntry rows with fixed content offsets that layoutEntries shifts by
 * the scroll amount. The right side draws each pearl's sample text through layoutText, which also
 * yields the hit box for right-click dragging, and saveToConfig copies the buffers back and asks
 * PearlEtaClient to apply and refresh the HUD.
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

/**
 * Settings screen for HUD/timer options.
 *
 * Layout:
 *   - Left panel: scrollable menu (mouse wheel scrolls).
 *   - Right side: preview of the pearl HUD(s); right-click and drag to move;
 *     when two pearls are enabled pearl 2 is drawn after pearl 1.
 *
 * Behavior:
 *   - When "Sync styles between pearls" is ON, all style toggles/sliders apply
 *     to BOTH pearls (only position remains per-pearl).
 *   - When OFF, editing is per-pearl based on the "Editing" button at top.
 */
public class HudSettingsScreen extends Screen {
    /**
     * Palette the timer color button steps through, as 0xRRGGBB with no alpha; nextColor and
     * colorName match colors by their low 24 bits.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFFFF, 0xFFD54A, 0x55FFFF, 0x20DFFF, 0x55FF55,
            0xFF5555, 0xAA55FF, 0xFF55FF, 0x5555FF, 0xFFAA00,
            0xAAAAAA, 0x000000
    };
    /**
     * Display names parallel to PRESET_COLORS, so index i in one array names index i in the other;
     * both arrays must keep the same length and order.
     */
    private static final String[] COLOR_NAMES = {
            "White", "Yellow", "Aqua", "Cyan", "Green",
            "Red", "Purple", "Pink", "Blue", "Orange", "Gray", "Black"
    };

    /**
     * Working copy of one pearl's HUD settings. yOffset is added to a screen-down coordinate in
     * layoutText, so a negative value moves the text up. formatMode is kept in 0..2 and precision
     * in 0..3 decimal places.
     */
    private static final class PearlStyle {
        int xOffset;
        int yOffset;
        int timerColor;
        float textScale;
        int formatMode;
        int precision;
        boolean outline;
    }

    private final Screen parentScreen;
    private final PearlEtaConfig config;

    // Styles are independent buffers; sync is applied explicitly.
    private final PearlStyle pearl1 = new PearlStyle();
    private final PearlStyle pearl2 = new PearlStyle();
    /**
     * When true, style edits go to pearl1 and are copied to pearl2 by copyPearl1ToPearl2; position
     * stays per pearl.
     */
    private boolean syncStyles;
    private boolean adjustChatOpacity;
    private boolean enableSecondPearl;
    /**
     * Chooses which buffer the position sliders and button labels read; refreshLabels forces it
     * back to 0 whenever the second pearl is off.
     */
    private int selectedPearl = 0; // 0 = Pearl 1, 1 = Pearl 2

    // Sliders for the selected pearl's position and text size
    private ValueSlider xOffsetSlider;
    private ValueSlider yOffsetSlider;
    private ValueSlider textScaleSlider;

    private Button timerColorButton;
    private Button formatModeButton;
    private Button precisionButton;
    private Button outlineButton;
    private Button chatBackgroundButton;
    private Button editingButton;
    private Button show2ndPearlButton;
    private Button syncStylesButton;
    private Button resetPearlButton;
    private Button resetAllButton;
    private Button saveBackButton;
    private Button saveQuitButton;
    private Button backButton;

    /**
     * Panel geometry set in init and used by scrolling, hit tests and the scissor region;
     * listHeight is the screen height minus 20.
     */
    private int left;
    private int top;
    private int listWidth;
    private int listHeight;
    private int widgetX;
    private int widgetWidth;
    private int rowHeight;
    /**
     * Pixels the list content is scrolled down; layoutEntries clamps it to 0..maxScroll().
     */
    private float scrollAmount = 0f;
    /**
     * Bottom of the lowest row in unscrolled content coordinates, grown by addEntry and compared
     * with the viewport to get the scroll limit.
     */
    private int contentHeight = 0;

    // Drag state for preview
    private boolean dragging = false;
    /**
     * Index of the pearl being dragged, or -1 when no drag is active; dragging and dragTarget are
     * set and cleared together.
     */
    private int dragTarget = -1; // 0=pearl1,1=pearl2
    private int dragStartX, dragStartY;
    /**
     * Offsets of the dragged pearl when the drag began; mouseDragged adds the total mouse travel
     * to these rather than summing per-event deltas, so rounding never accumulates.
     */
    private int originalX, originalY;

    /**
     * One row in the scrollable list: the widget plus its unscrolled offset below listTop(), with
     * the height used to extend contentHeight.
     */
    private static final class ListEntry {
        final AbstractWidget widget;
        final int offsetY;
        final int height;

        ListEntry(AbstractWidget widget, int offsetY, int height) {
            this.widget = widget;
            this.offsetY = offsetY;
            this.height = height;
        }
    }

    /**
     * Result of layoutText: the sample text, its top-left draw point in screen pixels, a padded
     * box used both for the preview frame and the right-click hit test, and the scale the text is
     * drawn at.
     */
    private static final class TextLayout {
        final String text;
        final int textX;
        final int textY;
        final int left;
        final int top;
        final int right;
        final int bottom;
        final float scale;
        final float maxScale;

        TextLayout(String text, int textX, int textY, int left, int top, int right, int bottom,
                   float scale, float maxScale) {
            this.text = text;
            this.textX = textX;
            this.textY = textY;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.scale = scale;
            this.maxScale = maxScale;
        }
    }

    private final List<ListEntry> entries = new ArrayList<>();

    /**
     * Loads both pearls from the config, clamping format mode to 0..2 and precision to 0..3 so
     * later switch statements and modulo cycling start from a valid value.
     */
    public HudSettingsScreen(Screen parentScreen, PearlEtaConfig config) {
        super(Component.literal("HUD Settings"));
        this.parentScreen = parentScreen;
        this.config = config;

        pearl1.xOffset = config.xOffset;
        pearl1.yOffset = config.yOffset;
        pearl1.timerColor = config.timerColor;
        pearl1.formatMode = clamp(config.formatMode, 0, 2);
        pearl1.textScale = PearlEtaConfig.clampScaleForMode(config.textScale, pearl1.formatMode);
        pearl1.precision = clamp(config.precision, 0, 3);
        pearl1.outline = config.outline;

        pearl2.xOffset = config.xOffset2;
        pearl2.yOffset = config.yOffset2;
        pearl2.timerColor = config.timerColor2;
        pearl2.formatMode = clamp(config.formatMode2, 0, 2);
        pearl2.textScale = PearlEtaConfig.clampScaleForMode(config.textScale2, pearl2.formatMode);
        pearl2.precision = clamp(config.precision2, 0, 3);
        pearl2.outline = config.outline2;

        syncStyles = config.syncPearlSettings;
        adjustChatOpacity = config.adjustChatOpacity;
        enableSecondPearl = config.enableSecondPearl;
        // A hidden second pearl can't be the edit target, so selection starts on pearl 1.
        if (!enableSecondPearl) selectedPearl = 0;

        // With sync on, pearl 2's stored style is replaced by pearl 1's right away, so the preview
        // and the labels agree before anything is edited.
        if (syncStyles) {
            copyPearl1ToPearl2();
            selectedPearl = 0;
        }
    }

    /**
     * Registers the widget for rendering and input, and records its content offset so
     * layoutEntries can place it; contentHeight keeps the largest bottom edge seen, for example an
     * entry at offset 300 with height 20 raises it to 320.
     */
    private void addEntry(AbstractWidget w, int offsetY, int height) {
        this.addRenderableWidget(w);
        entries.add(new ListEntry(w, offsetY, height));
        this.contentHeight = Math.max(this.contentHeight, offsetY + height);
    }

    @Override
    protected void init() {
        this.left = 10;
        this.top = 10;

        // List width follows the screen width minus 150, held between 190 and 260; a 320-wide
        // screen gives 190 and a 500-wide screen gives 260.
        this.listWidth = Math.min(260, Math.max(190, this.width - 150));
        this.listHeight = this.height - 20;

        this.widgetX = this.left + 10;
        this.widgetWidth = this.listWidth - 20;
        this.rowHeight = 20;

        // init runs again when the screen is resized, so scroll, rows and contentHeight are reset
        // before the widgets are rebuilt.
        this.scrollAmount = 0f;
        this.entries.clear();
        contentHeight = 0;

        // Top section: mode toggles and primary sliders
        int y = 0;
        PearlStyle style = selectedStyle();

        // Editing selector (only active when the second pearl is enabled)
        editingButton = Button.builder(Component.empty(), b -> {
                    // Toggles between pearl 0 and 1 only while the second pearl is shown;
                    // otherwise it stays on pearl 1.
                    selectedPearl = enableSecondPearl ? (selectedPearl + 1) % 2 : 0;
                    refreshSliders(); // updates labels + slider values
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(editingButton, y, 20);

        y += 4 + 20;

        // Second pearl visibility toggle
        show2ndPearlButton = Button.builder(Component.empty(), b -> {
                    enableSecondPearl = !enableSecondPearl;
                    // Turning the second pearl off also cancels any drag, because a pearl-2 drag
                    // target would no longer have a visible box.
                    if (!enableSecondPearl) {
                        selectedPearl = 0;
                        dragging = false;
                        dragTarget = -1;
                    }
                    refreshSliders();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(show2ndPearlButton, y, 20);

        y += 4 + 20 + 6;

        syncStylesButton = Button.builder(Component.empty(), b -> {
                    // The button is made inactive by refreshLabels when only one pearl is shown;
                    // this return keeps the sync state fixed in that case as well.
                    if (!enableSecondPearl) return;
                    syncStyles = !syncStyles;
                    // Turning sync on overwrites pearl 2's style with pearl 1's; turning it off
                    // keeps the copied values as pearl 2's own.
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshSliders();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(syncStylesButton, y, 20);

        y += 10 + 20;

        // X Offset (leave room for the two hint lines above it)
        y += (font.lineHeight * 2 + 6);
        // Position sliders always write to selectedStyle(), even with sync on, because position is
        // never synced.
        xOffsetSlider = new ValueSlider(
                widgetX, 0, widgetWidth, rowHeight,
                -400, 400, style.xOffset,
                v -> "X Offset: " + v,
                v -> selectedStyle().xOffset = v
        );
        addEntry(xOffsetSlider, y, rowHeight);

        y += rowHeight + 4;

        // Y Offset (shown positive-up)
        yOffsetSlider = new ValueSlider(
                widgetX, 0, widgetWidth, rowHeight,
                -400, 400, -style.yOffset,
                v -> "Y Offset: " + v,
                v -> selectedStyle().yOffset = -v
        );
        addEntry(yOffsetSlider, y, rowHeight);

        y += rowHeight + 4;

        // Text scale (leave room for the style label above it)
        y += (font.lineHeight + 6);
        // Scale is edited as a whole percent; a scale of 1.25 starts the slider at 125, and its
        // upper limit comes from textScaleBase for the current format mode.
        int initialScalePct = Math.round(style.textScale * 100f);
        textScaleSlider = new ValueSlider(
                widgetX, 0, widgetWidth, rowHeight,
                50, textScaleBase(style.formatMode), initialScalePct,
                v -> "Text Size: " + v + "%",
                v -> {
                    // Style edits go to editingStyle(), which is pearl1 under sync, so the copy
                    // that follows pushes the change to pearl2.
                    editingStyle().textScale = v / 100f;
                    if (syncStyles) copyPearl1ToPearl2();
                }
        );
        addEntry(textScaleSlider, y, rowHeight);

        y += rowHeight + 10;

        // Timer color (single button)
        timerColorButton = Button.builder(Component.empty(), b -> {
                    PearlStyle s = editingStyle();
                    // Steps to the next palette entry; a color not in the palette jumps to the
                    // second entry.
                    s.timerColor = nextColor(s.timerColor);
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshLabels();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(timerColorButton, y, 20);

        y += 4 + 20;

        // Format mode
        formatModeButton = Button.builder(Component.empty(), b -> {
                    PearlStyle s = editingStyle();
                    // Cycles 0 to 1 to 2 and back to 0; the scale is clamped again for the new
                    // mode, and refreshSliders then resets the slider maximum to textScaleBase of
                    // that mode.
                    s.formatMode = (s.formatMode + 1) % 3;
                    s.textScale = PearlEtaConfig.clampScaleForMode(s.textScale, s.formatMode);
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshSliders(); // recompute slider max + value
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(formatModeButton, y, 20);

        y += 4 + 20;

        // Precision
        precisionButton = Button.builder(Component.empty(), b -> {
                    PearlStyle s = editingStyle();
                    // Cycles the number of decimals 0, 1, 2, 3 and back to 0.
                    s.precision = (s.precision + 1) % 4;
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshLabels();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(precisionButton, y, 20);

        y += 4 + 20;

        // Outline
        outlineButton = Button.builder(Component.empty(), b -> {
                    PearlStyle s = editingStyle();
                    s.outline = !s.outline;
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshLabels();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(outlineButton, y, 20);

        y += 20 + 14; // extra break before global toggle

        // Global toggle (leave room for the two hint lines above it)
        y += 26;
        chatBackgroundButton = Button.builder(Component.empty(), b -> {
                    adjustChatOpacity = !adjustChatOpacity;
                    refreshLabels();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(chatBackgroundButton, y, 20);

        y += 4 + 20 + 6;

        // Reset (selected edit target; keeps Pearl 2 style synced when syncing is on)
        resetPearlButton = Button.builder(Component.empty(), b -> {
                    // With sync on, pearl 2 takes pearl 1's style again after its own reset, so
                    // resetting pearl 2 then only restores its position, which is why
                    // updateResetLabel calls it a position reset.
                    if (selectedPearl == 0) {
                        resetStyle(pearl1, true);
                        if (syncStyles) copyPearl1ToPearl2();
                    } else {
                        resetStyle(pearl2, false);
                        if (syncStyles) copyPearl1ToPearl2();
                    }
                    refreshSliders();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(resetPearlButton, y, 20);

        y += 4 + 20;

        // Reset All
        resetAllButton = Button.builder(Component.literal("Reset All HUD Settings"), b -> {
                    // Restores both pearls to defaults and returns the screen to one pearl with
                    // sync on; like every other edit here it only reaches the config on save.
                    resetStyle(pearl1, true);
                    resetStyle(pearl2, false);
                    syncStyles = true;
                    enableSecondPearl = false;
                    adjustChatOpacity = false;
                    selectedPearl = 0;
                    if (syncStyles) copyPearl1ToPearl2();
                    refreshSliders();
                })
                .bounds(widgetX, 0, widgetWidth, 20)
                .build();
        addEntry(resetAllButton, y, 20);

        y += 4 + 20;

        // Save & back
        saveBackButton = Button.builder(Component.literal("Save & Back"), b -> saveAndBack()).bounds(widgetX, 0, widgetWidth, 20).build();
        addEntry(saveBackButton, y, 20);

        y += 4 + 20;
        // Save & quit
        saveQuitButton = Button.builder(Component.literal("Save & Quit"), b -> saveAndQuit()).bounds(widgetX, 0, widgetWidth, 20).build();
        addEntry(saveQuitButton, y, 20);

        y += 4 + 20;
        // Back
        backButton = Button.builder(Component.literal("Back (Discard Unsaved Changes)"), b -> Minecraft.getInstance().gui.setScreen(parentScreen)).bounds(widgetX, 0, widgetWidth, 20).build();
        addEntry(backButton, y, 20);

        // Fills in every label and slider value once all widgets exist, since each was built with
        // empty text.
        refreshSliders();
        layoutEntries();
    }

    /**
     * Copies both buffers into the config, clamping again so out-of-range values never get saved.
     * timeOnly is derived from pearl 1's format mode being 2. The config is saved before
     * PearlEtaClient applies it and refreshes the HUD.
     */
    private void saveToConfig() {
        config.xOffset = pearl1.xOffset;
        config.yOffset = pearl1.yOffset;
        config.timerColor = pearl1.timerColor;
        config.formatMode = clamp(pearl1.formatMode, 0, 2);
        config.textScale = PearlEtaConfig.clampScaleForMode(pearl1.textScale, config.formatMode);
        config.precision = clamp(pearl1.precision, 0, 3);
        config.outline = pearl1.outline;

        config.xOffset2 = pearl2.xOffset;
        config.yOffset2 = pearl2.yOffset;
        config.timerColor2 = pearl2.timerColor;
        config.formatMode2 = clamp(pearl2.formatMode, 0, 2);
        config.textScale2 = PearlEtaConfig.clampScaleForMode(pearl2.textScale, config.formatMode2);
        config.precision2 = clamp(pearl2.precision, 0, 3);
        config.outline2 = pearl2.outline;

        config.syncPearlSettings = syncStyles;
        config.enableSecondPearl = enableSecondPearl;

        config.adjustChatOpacity = adjustChatOpacity;
        config.timeOnly = (config.formatMode == 2);

        // Under sync the config runs its own second-pearl sync after the raw pearl 2 fields have
        // been written.
        if (config.syncPearlSettings) {
            config.syncSecondPearlSettings();
        }
        config.save();

        PearlEtaClient.applyConfig();
        PearlEtaClient.refreshHud();
    }

    private void saveAndBack() {
        saveToConfig();
        Minecraft.getInstance().gui.setScreen(parentScreen);
    }

    private void saveAndQuit() {
        saveToConfig();
        Minecraft.getInstance().gui.setScreen(null);
    }

    /**
     * Closing with Escape returns to the parent without saving, like the Back button.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parentScreen);
    }

    /**
     * The list starts 54 pixels below the panel top, leaving room for the title and the note line
     * above it.
     */
    private int listTop() {
        return this.top + 54;
    }

    /**
     * With top 10 this is height - 20, so on a 240-high screen rows are visible from 64 to 220.
     */
    private int listBottom() {
        return this.top + this.listHeight - 10;
    }

    private int viewportHeight() {
        return listBottom() - listTop();
    }

    /**
     * Largest scroll offset; it is 0 when all rows fit, for example content 400 in a 156 viewport
     * gives 244.
     */
    private float maxScroll() {
        return Math.max(0f, contentHeight - viewportHeight());
    }

    /**
     * Clamps the scroll into range and then places every row; it runs on each scroll and each
     * frame, so rows follow the current scroll amount.
     */
    private void layoutEntries() {
        int lt = listTop();
        float ms = maxScroll();
        if (scrollAmount < 0f) scrollAmount = 0f;
        if (scrollAmount > ms) scrollAmount = ms;

        for (ListEntry e : entries) {
            // Truncating the float scroll keeps rows on whole pixels.
            int y = lt + e.offsetY - (int) scrollAmount;
            e.widget.setX(widgetX);
            e.widget.setY(y);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll only within the left panel.
        if (mouseX >= left && mouseX <= left + listWidth && mouseY >= top && mouseY <= top + listHeight) {
            float step = 18f;
            // Each wheel notch moves 18 pixels; scrolling up gives a positive scrollY, which
            // lowers scrollAmount and brings earlier rows back into view.
            scrollAmount -= (float) (scrollY * step);
            layoutEntries();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Defaults differ only in yOffset, so pearl 2 sits 12 pixels above pearl 1 after a reset.
     */
    private void resetStyle(PearlStyle s, boolean primary) {
        if (primary) {
            s.xOffset = 0;
            s.yOffset = -45;
            s.timerColor = 0xFFFFFF;
            s.textScale = 1.0f;
            s.formatMode = 0;
            s.precision = 2;
            s.outline = false;
        } else {
            s.xOffset = 0;
            s.yOffset = -57;
            s.timerColor = 0xFFFFFF;
            s.textScale = 1.0f;
            s.formatMode = 0;
            s.precision = 2;
            s.outline = false;
        }
    }

    private PearlStyle selectedStyle() {
        return selectedPearl == 0 ? pearl1 : pearl2;
    }

    private void updateResetLabel() {
        if (resetPearlButton == null) return;
        String label;
        if (selectedPearl == 0) {
            label = "Reset Pearl 1 Settings";
        } else {
            label = syncStyles ? "Reset Pearl 2 Position" : "Reset Pearl 2 Settings";
        }
        resetPearlButton.setMessage(Component.literal(label));
    }

    /**
     * Target for style edits: pearl1 whenever sync is on, otherwise the pearl chosen by the
     * Editing button.
     */
    private PearlStyle editingStyle() {
        return syncStyles ? pearl1 : selectedStyle();
    }

    /**
     * Copies style fields only; the offsets stay per pearl.
     */
    private void copyPearl1ToPearl2() {
        pearl2.timerColor = pearl1.timerColor;
        pearl2.textScale = pearl1.textScale;
        pearl2.formatMode = pearl1.formatMode;
        pearl2.precision = pearl1.precision;
        pearl2.outline = pearl1.outline;
    }

    /**
     * Re-reads the selected pearl into the sliders after any change made outside them. It returns
     * early if called before init has built the sliders. The scale is clamped for the current mode
     * and the slider maximum is set before its value, so setValue clamps against the new range.
     */
    private void refreshSliders() {
        if (xOffsetSlider == null) return;
        PearlStyle s = selectedStyle();
        xOffsetSlider.setValue(s.xOffset);
        yOffsetSlider.setValue(-s.yOffset);

        // This clamp writes back to the buffer, so switching to a mode with a smaller cap shrinks
        // the stored scale as well.
        s.textScale = PearlEtaConfig.clampScaleForMode(s.textScale, s.formatMode);
        textScaleSlider.setMaximum(textScaleBase(s.formatMode));
        textScaleSlider.setValue(Math.round(s.textScale * 100f));

        refreshLabels();
    }

    /**
     * Rebuilds every button text from the current state, and enables or disables the pearl-2
     * controls. Every widget is null-checked because this can run before init has created them.
     */
    private void refreshLabels() {
        if (editingButton != null) {
            if (!enableSecondPearl) selectedPearl = 0;
            String who = (selectedPearl == 0) ? "Pearl 1" : "Pearl 2";
            editingButton.setMessage(Component.literal("Editing: " + who + (syncStyles ? " (style synced)" : "")));
            // With one pearl shown the Editing and Sync buttons are greyed out but stay in the
            // list, keeping the row offsets fixed.
            editingButton.active = enableSecondPearl;
        }

        if (show2ndPearlButton != null) {
            show2ndPearlButton.setMessage(Component.literal("Show 2nd Pearl in HUD: " + (enableSecondPearl ? "ON" : "OFF")));
        }

        if (syncStylesButton != null) {
            syncStylesButton.setMessage(Component.literal("Sync styles between pearls: " + (syncStyles ? "ON" : "OFF")));
            syncStylesButton.active = enableSecondPearl;
            syncStylesButton.visible = true;
        }

        updateResetLabel();

        // Save/Back/Quit have fixed labels
        if (saveBackButton != null) saveBackButton.setMessage(Component.literal("Save & Back"));
        if (saveQuitButton != null) saveQuitButton.setMessage(Component.literal("Save & Quit"));
        if (backButton != null) backButton.setMessage(Component.literal("Back (Discard Unsaved Changes)"));

        if (timerColorButton != null) {
            // Style labels read selectedStyle(); under sync pearl 2 holds a copy of pearl 1's
            // style, so both selections show the same values.
            timerColorButton.setMessage(Component.literal("Timer Color: " + colorName(selectedStyle().timerColor)));
        }
        if (formatModeButton != null) {
            formatModeButton.setMessage(Component.literal("Timer Text Mode: " + formatModeName(selectedStyle().formatMode)));
        }
        if (precisionButton != null) {
            precisionButton.setMessage(Component.literal("Precision: " + selectedStyle().precision + " decimals"));
        }
        if (outlineButton != null) {
            outlineButton.setMessage(Component.literal("Timer Outline: " + (selectedStyle().outline ? "ON" : "OFF")));
        }
        if (chatBackgroundButton != null) {
            chatBackgroundButton.setMessage(Component.literal("No Chat Background: " + (adjustChatOpacity ? "ON" : "OFF")));
        }
    }

    /**
     * Draws a nearly transparent fill, the title and note, the list clipped to its viewport with
     * hint text, and then the preview outside that clip.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(0, 0, this.width, this.height, 0x01000000);

        // Rows are re-placed every frame so scrolling and the scroll clamp are reflected before
        // widgets and hints are drawn.
        layoutEntries();

        // Title + note
        drawCenteredTitle(context, this.title, 18, 0xFFFFFF);
        drawCenteredTitle(context, Component.literal("Scroll the left menu. Preview shows " + (enableSecondPearl ? "both pearls." : "one pearl.")), 38, 0xFFFFFF);

        // Scrollable list (clip drawing to panel)
        context.enableScissor(left, listTop(), left + listWidth, listBottom());
        // Renders all registered widgets inside the scissor, so rows scrolled above listTop or
        // below listBottom are cut off.
        super.extractRenderState(context, mouseX, mouseY, delta);

        // Draw non-interactive hint text in the list (between sliders)
        int hintY = xOffsetSlider.getY() - (font.lineHeight * 2 + 6);
        drawText(context, Component.literal("Drag the preview to move the HUD"), widgetX, hintY, 0xFFFFFF);
        drawText(context, Component.literal("Y Offset: positive up / negative down"), widgetX, hintY + font.lineHeight + 2, 0xFFFFFF);

        // Label above the style section
        int styleHintY = textScaleSlider.getY() - (font.lineHeight + 6);
        drawText(context, Component.literal("Style (can be synced between pearls)"), widgetX, styleHintY, 0xFFFFFF);

        if (chatBackgroundButton != null) {
            int chatHintY = chatBackgroundButton.getY() - (font.lineHeight * 2 + 6);
            drawText(context, Component.literal("Keeps timer visible while chatting"), widgetX, chatHintY, 0xFFFFFF);
            drawText(context, Component.literal("Makes chat background go away"), widgetX, chatHintY + font.lineHeight + 2, 0xFFFFFF);
        }

        // Color swatch next to the timer color button
        drawColorSwatch(context, timerColorButton.getY(), selectedStyle().timerColor);

        context.disableScissor();

        // Preview panel (outside the list clipping)
        drawPreview(context);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Inside the panel, clicks reach widgets only in the visible band. On the right, a
        // right-click that lands on a pearl's box starts a drag. Any other click is passed on only
        // when its Y is within the list band.
        double mx = event.x();
        double my = event.y();
        int button = event.button();

        // Allow scrolling menu to operate normally inside list area; only its visible rows take
        // clicks, so rows scrolled under the header or below the list can't be pressed.
        if (mx >= left && mx <= left + listWidth && my >= top && my <= top + listHeight) {
            return my >= listTop() && my < listBottom() && super.mouseClicked(event, doubleClick);
        }

        // Preview drag start
        if (button == 1) { // right click to drag
            TextLayout l1 = layoutText(pearl1);
            TextLayout l2 = enableSecondPearl ? layoutText(pearl2) : null;

            int target = -1;
            // Pearl 1 is tested first, so where the two boxes overlap a right-click drags pearl 1
            // even though pearl 2 is drawn over it.
            if (isInside(mx, my, l1)) {
                target = 0;
            } else if (enableSecondPearl && l2 != null && isInside(mx, my, l2)) {
                target = 1;
            }

            if (target != -1) {
                this.dragging = true;
                this.dragTarget = target;
                // The start point and original offsets are stored so mouseDragged can compute the
                // new position from the total travel.
                this.dragStartX = (int) Math.round(mx);
                this.dragStartY = (int) Math.round(my);
                PearlStyle s = (target == 0) ? pearl1 : pearl2;
                this.originalX = s.xOffset;
                this.originalY = s.yOffset;

                // Select the dragged pearl for editing
                if (selectedPearl != target) {
                    selectedPearl = target;
                    refreshSliders();
                }
                return true;
            }
        }

        return my >= listTop() && my < listBottom() && super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();

        // Only the right button continues a drag; other drags go to the base screen, which handles
        // slider dragging.
        if (dragging && button == 1 && dragTarget != -1) {
            // Safety: if second pearl got disabled mid-drag, stop.
            if (dragTarget == 1 && !enableSecondPearl) {
                dragging = false;
                dragTarget = -1;
                return false;
            }

            int currentX = (int) Math.round(mx);
            int currentY = (int) Math.round(my);
            int deltaX = currentX - dragStartX;
            int deltaY = currentY - dragStartY;
            PearlStyle s = (dragTarget == 0) ? pearl1 : pearl2;
            // Screen-down mouse travel adds directly to yOffset; both offsets are clamped to the
            // sliders' -400..400 range. Starting at yOffset -45 and moving the mouse 20 pixels up
            // gives -65, shown on the slider as 65.
            s.xOffset = clamp(originalX + deltaX, -400, 400);
            s.yOffset = clamp(originalY + deltaY, -400, 400);
            refreshSliders();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // Only a right-button release ends a drag, so releasing another button mid-drag leaves it
        // running.
        if (dragging && button == 1) {
            dragging = false;
            dragTarget = -1;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Edges are inclusive, matching the padded box from layoutText.
     */
    private static boolean isInside(double mx, double my, TextLayout l) {
        return mx >= l.left && mx <= l.right && my >= l.top && my <= l.bottom;
    }

    /**
     * Draws a 10-pixel square inset 6 pixels from the button's right edge and centered on its
     * 20-pixel height, framed by a 1-pixel black border so dark colors stay visible.
     */
    private void drawColorSwatch(GuiGraphicsExtractor context, int buttonY, int color) {
        int swatchSize = 10;
        int swatchRight = widgetX + widgetWidth - 6;
        int swatchLeft = swatchRight - swatchSize;
        int swatchTop = buttonY + (20 - swatchSize) / 2;
        int swatchBottom = swatchTop + swatchSize;

        // Border for visibility on black text backgrounds
        context.fill(swatchLeft - 1, swatchTop - 1, swatchRight + 1, swatchBottom + 1, 0xFF000000);
        // The palette color has no alpha, so full alpha is added before filling.
        context.fill(swatchLeft, swatchTop, swatchRight, swatchBottom, 0xFF000000 | (color & 0xFFFFFF));
    }

    private void drawPreview(GuiGraphicsExtractor context) {
        int screenW = this.width;
        int screenH = this.height;

        // The preview area starts 8 pixels right of the list and ends 8 pixels from the screen
        // edges; the min and max guards keep it at least one pixel wide and tall on very small
        // screens.
        int areaLeft = Math.min(left + listWidth + 8, Math.max(8, screenW - 9));
        int areaRight = Math.max(areaLeft + 1, screenW - 8);
        int areaTop = Math.min(56, Math.max(0, screenH - 2));
        int areaBottom = Math.max(areaTop + 1, screenH - 8);

        // Clip so you can't visually drag the HUD / preview beyond the preview panel.
        context.enableScissor(areaLeft, areaTop, areaRight, areaBottom);

        // Render pearl1 then pearl2 (so pearl2 will be above when enabled)
        TextLayout l1 = layoutText(pearl1);
        // Each pearl gets a dark filled box and a white one-pixel frame, matching the hit box used
        // for dragging.
        context.fill(l1.left, l1.top, l1.right, l1.bottom, 0xFF202020);
        drawBorder(context, l1.left, l1.top, l1.right - l1.left, l1.bottom - l1.top, 0xFFFFFFFF);
        drawPearlText(context, l1, pearl1);

        if (enableSecondPearl) {
            TextLayout l2 = layoutText(pearl2);
            context.fill(l2.left, l2.top, l2.right, l2.bottom, 0xFF202020);
            drawBorder(context, l2.left, l2.top, l2.right - l2.left, l2.bottom - l2.top, 0xFFFFFFFF);
            drawPearlText(context, l2, pearl2);
        }

        context.disableScissor();
    }

    /**
     * w and h are sizes, so the last drawn row and column are at x + w - 1 and y + h - 1.
     */
    private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
        context.horizontalLine(x, x + w - 1, y, color);
        context.horizontalLine(x, x + w - 1, y + h - 1, color);
        context.verticalLine(x, y, y + h - 1, color);
        context.verticalLine(x + w - 1, y, y + h - 1, color);
    }

    /**
     * The pose is scaled and the draw point is divided by the same factor so the text lands at the
     * layout's screen position; at scale 2 a textX of 300 draws at 150 in scaled space. push and
     * pop keep the scale from leaking into later drawing.
     */
    private void drawPearlText(GuiGraphicsExtractor context, TextLayout l, PearlStyle s) {
        float scale = l.scale;
        context.pose().pushMatrix();
        context.pose().scale(scale, scale);
        int tx = (int) (l.textX / scale);
        int ty = (int) (l.textY / scale);
        // The outline is drawn first so the colored text sits on top of it.
        if (s.outline) {
            TextRenderer.renderOutline(context, font, Component.literal(l.text), tx, ty, 0xFFFFFFFF);
        }
        context.text(font, l.text, tx, ty, toOpaqueArgb(s.timerColor), false);
        context.pose().popMatrix();
    }

    /**
     * Builds the sample text for the pearl's mode and precision, picks a scale, and positions the
     * text. It starts from a spot centered near the screen bottom, adds the pearl's offsets, then
     * clamps the result into the preview area. Both drawPreview and mouseClicked call it, so the
     * drawn box and the drag hit box always match.
     */
    private TextLayout layoutText(PearlStyle s) {
        // Precision 2 gives "1.23s" and precision 0 gives "1s"; Locale.ROOT keeps the decimal
        // point a dot.
        String sample = String.format(Locale.ROOT, "%." + clamp(s.precision, 0, 3) + "f", 1.23) + "s";
        // The suffix is chosen by identity, so only the pearl2 buffer gets " (P2)".
        String suffix = (s == pearl2) ? " (P2)" : " (P1)";
        String text = switch (clamp(s.formatMode, 0, 2)) {
            case 1 -> "ETA: " + sample + suffix;
            case 2 -> sample + suffix;
            default -> "Pearl will land in: " + sample + suffix;
        };

        float safeMax = PearlEtaConfig.clampScaleForMode(s.textScale, s.formatMode);
        int rawW = Math.max(1, font.width(text));
        int rawH = Math.max(1, font.lineHeight);
        int padding = 3;

        // Bounds must track the PREVIEW panel (right side), not the settings menu.
        int screenW = this.width;
        int screenH = this.height;
        int areaLeft = Math.min(screenW - 8, left + listWidth + 8);
        int areaRight = Math.max(areaLeft + 1, screenW - 8);
        int areaTop = 56;
        int areaBottom = Math.max(areaTop + 1, screenH - 8);

        // Fit inside preview area
        float fitScale = Math.min((Math.max(1, (areaRight - areaLeft) - padding * 2)) / (float) rawW,
                (Math.max(1, (areaBottom - areaTop) - padding * 2)) / (float) rawH);
        // The 0.01 floor keeps the scale positive so drawPearlText never divides by zero.
        float scale = Math.max(0.01f, Math.min(safeMax, fitScale));

        int renderedW = Math.round(rawW * scale);
        int renderedH = Math.round(rawH * scale);
        // The default spot mirrors the in-game HUD: centered on the whole screen and 23 pixels
        // above the bottom, before offsets are added.
        int defaultX = screenW / 2 - renderedW / 2;
        int defaultY = screenH - 23;
        int x = defaultX + s.xOffset;
        int y = defaultY + s.yOffset;

        // Clamp inside preview area with margins.
        int minX = areaLeft + padding;
        int maxX = Math.max(minX, areaRight - padding - renderedW);
        int minY = areaTop + padding;
        int maxY = Math.max(minY, areaBottom - padding - renderedH);
        int fx = clamp(x, minX, maxX);
        int fy = clamp(y, minY, maxY);

        return new TextLayout(text, fx, fy, fx - padding, fy - padding,
                fx + renderedW + padding, fy + renderedH + padding, scale, safeMax);
    }

    /**
     * Slider maximum in percent: 200 for the full text mode and 300 for the two shorter modes.
     */
    private static int textScaleBase(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 0 -> 200;
            default -> 300;
        };
    }

    private static String formatModeName(int mode) {
        return switch (clamp(mode, 0, 2)) {
            case 1 -> "Short";
            case 2 -> "Time Only";
            default -> "Full";
        };
    }

    /**
     * Finds the current color's palette index and returns the next one, wrapping from the last
     * entry back to the first. An unknown color keeps idx at 0 and so returns the second entry.
     */
    private static int nextColor(int current) {
        int c = current & 0xFFFFFF;
        int idx = 0;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == c) {
                idx = i;
                break;
            }
        }
        int next = (idx + 1) % PRESET_COLORS.length;
        return PRESET_COLORS[next];
    }

    /**
     * Colors outside the palette are shown as a six-digit uppercase hex code.
     */
    private static String colorName(int current) {
        int c = current & 0xFFFFFF;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == c) {
                return COLOR_NAMES[i];
            }
        }
        return String.format(Locale.ROOT, "#%06X", c);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A color with no alpha bits is made fully opaque, so an alpha of zero never hides text.
     */
    private static int toOpaqueArgb(int rgb) {
        return (rgb & 0xFF000000) != 0 ? rgb : (0xFF000000 | (rgb & 0xFFFFFF));
    }

    private void drawText(GuiGraphicsExtractor context, Component text, int x, int y, int color) {
        context.text(font, text, x, y, toOpaqueArgb(color), false);
    }

    private void drawCenteredTitle(GuiGraphicsExtractor context, Component text, int y, int color) {
        int w = font.width(text);
        int x = this.width / 2 - w / 2;
        context.text(font, text, x, y, toOpaqueArgb(color), false);
    }

    // No default background; the screen fills itself in extractRenderState.
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {}

    public void extractTransparentBackground(GuiGraphicsExtractor context) {}

    // ---------------- Value slider wrapper ----------------

    private static class ValueSlider extends AbstractSliderButton {
        private final int min;
        private int max;
        private int currentValue;
        private final IntFunction<String> formatter;
        private final IntConsumer onChange;

        ValueSlider(int x, int y, int width, int height, int min, int max, int initialValue,
                    IntFunction<String> formatter, IntConsumer onChange) {
            super(x, y, width, height, Component.empty(), valueToFraction(min, max, initialValue));
            this.min = min;
            this.max = max;
            this.currentValue = clampValue(initialValue, min, max);
            this.formatter = formatter;
            this.onChange = onChange;
            updateMessage();
        }

        /**
         * Maps a value to its slider position; in -400..400 a value of 0 gives 0.5 and 200 gives
         * 0.75.
         */
        static double valueToFraction(int min, int max, int value) {
            return (clampValue(value, min, max) - min) / (double) (max - min);
        }

        /**
         * Reverse mapping with rounding; a fraction of 0.755 in 50..300 gives 50 + 250 * 0.755 =
         * 238.75, which rounds to 239.
         */
        static int fractionToValue(int min, int max, double fraction) {
            return (int) Math.round(min + (max - min) * Math.max(0d, Math.min(1d, fraction)));
        }

        static int clampValue(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(formatter == null ? "" : formatter.apply(currentValue)));
        }

        @Override
        protected void applyValue() {
            int newValue = fractionToValue(min, max, value);
            if (newValue != currentValue) {
                currentValue = newValue;
                onChange.accept(currentValue);
            }
            updateMessage();
        }

        /**
         * Sets the value from code: it clamps, moves the slider knob to match, and updates the
         * label without calling onChange, so refreshes never echo back into a style.
         */
        public void setValue(int newValue) {
            currentValue = clampValue(newValue, min, max);
            value = valueToFraction(min, max, currentValue);
            updateMessage();
        }

        /**
         * The range is kept at least one wide so valueToFraction never divides by a zero width.
         * Re-applying the current value clamps it to the new maximum and moves the knob to match.
         */
        public void setMaximum(int newMax) {
            max = Math.max(min + 1, newMax);
            setValue(currentValue);
        }
    }
}
