/*
 * Edits the HUD settings of up to two pearl timers. A scrollable panel on the left holds the
 * controls, and a preview on the right can be dragged. The constructor copies ModConfig values
 * into two TempTimer slots and three flags. Every button, slider and drag changes only these
 * copies, and saveSettings writes them back, saves them and asks PearlEtaClient to refresh.
 * current() picks the slot that is shown and positioned, while styleTarget() picks where style
 * edits land, which is slot 1 whenever sync is on, followed by a copy into slot 2. Widgets are
 * registered with a content offset and moved to panel top plus offset minus scrollY before each
 * frame.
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

/**
 * Holds the parent screen to return to, the config that is written only on save, the working
 * copies of both timers, and the layout and drag state shared by the layout, render and mouse
 * methods.
 */
@Environment(EnvType.CLIENT)
public class PearlEtaConfigScreen extends class_437 {
    private final class_437 parent;
    private final ModConfig config;

    /**
     * Range shared by the X/Y sliders and preview dragging, so a drag can never store an offset
     * the sliders could not show.
     */
    private static final int OFFSET_MIN = -400;
    private static final int OFFSET_MAX = 400;

    /**
     * Lower bound of the Text Size slider in percent; the upper bound depends on the display mode
     * through maxSizePercentForMode.
     */
    private static final int SIZE_MIN = 50;
    // Full mode caps at 200%, Short and Time Only at 300%.
    private static final int SIZE_MAX_FULL = 200;
    private static final int SIZE_MAX_COMPACT = 300;

    // Stored as RGB; colors without alpha are drawn opaque.
    private static final int[] PRESET_COLORS = {
            0x00FFFFFF, // white
            0x00FFD54A, // yellow
            0x0055FFFF, // aqua
            0x0055FF55, // green
            0x00FF5555, // red
            0x00AA55FF, // purple
            0x00FF55FF, // pink
            0x005555FF, // blue
            0x00FFAA00, // orange
            0x00AAAAAA, // gray
            0x00000000  // black
    };

    /**
     * Names line up with PRESET_COLORS by index, so both arrays must keep the same length and
     * order.
     */
    private static final String[] PRESET_NAMES = {
            "White", "Yellow", "Aqua", "Green", "Red", "Purple", "Pink", "Blue", "Orange", "Gray", "Black"
    };

    /**
     * Working copy of one timer's settings; it is filled from ModConfig in the constructor and
     * written back only by saveSettings.
     */
    @Environment(EnvType.CLIENT)
    private static final class TempTimer {
        /**
         * Offsets in pixels from the HUD's base position, kept within OFFSET_MIN..OFFSET_MAX by
         * the sliders and by dragging.
         */
        int x, y;
        int color;
        /**
         * Text scale as a factor, where 1.0 is 100% on the size slider.
         */
        float scale;
        /**
         * 0 is Full, 1 is Short and 2 is Time Only, following formatName and the preview text
         * switch.
         */
        int formatMode;
        /**
         * Decimal places shown in the time, cycled through 0..3.
         */
        int precision;
        boolean outline;
    }

    // Two pearl slots
    private final TempTimer t1 = new TempTimer();
    private final TempTimer t2 = new TempTimer();

    /**
     * Working copies of the three screen-wide flags; they reach ModConfig only through
     * saveSettings.
     */
    private boolean tempSync;
    private boolean tempChatOpacity; // when true, the chat background is hidden
    private boolean tempEnableSecondPearl;

    // When sync is ON, style edits go to slot 0.
    // editingIndex selects which slot is shown and positioned.
    private int editingIndex = 0; // 0 = pearl 1, 1 = pearl 2

    // Widgets
    private IntSlider xSlider, ySlider, sizeSlider;

    /**
     * Built in the layout method; until then they are null, which is why the label and refresh
     * helpers check for null first.
     */
    private class_4185 colorBtn, formatBtn, precisionBtn, outlineBtn, chatOpacityBtn;
    private class_4185 editBtn, enableSecondBtn, syncBtn;
    private class_4185 resetBtn, saveBackBtn, saveQuitBtn, backBtn;

    // Panel layout
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    private int sliderX;
    private int sliderW;
    private int sliderH;


    /**
     * Vertical step between stacked rows; 20 px widgets plus a 4 px gap.
     */
    private static final int ROW_H = 24;
    private static final int PANEL_PAD = 10;

    /**
     * Clamps format mode to 0..2 and precision to 0..3 while copying, so a damaged config file
     * cannot push the cycling buttons or the slider range out of bounds.
     */
    public PearlEtaConfigScreen(class_437 parent, ModConfig config) {
        super(class_2561.method_43470("HUD Settings"));
        this.parent = parent;
        this.config = config;

        // Temps from saved config
        t1.x = config.xOffset;
        t1.y = config.yOffset;
        t1.color = config.timerColor;
        t1.formatMode = clampInt(config.formatMode, 0, 2);
        // Scale is clamped after formatMode is set, because the allowed maximum depends on the
        // mode.
        t1.scale = ModConfig.clampScale(config.textScale, t1.formatMode);
        t1.precision = clampInt(config.precision, 0, 3);
        t1.outline = config.outline;

        t2.x = config.xOffset2;
        t2.y = config.yOffset2;
        t2.color = config.timerColor2;
        t2.formatMode = clampInt(config.formatMode2, 0, 2);
        t2.scale = ModConfig.clampScale(config.textScale2, t2.formatMode);
        t2.precision = clampInt(config.precision2, 0, 3);
        t2.outline = config.outline2;

        tempSync = config.syncPearlSettings;
        tempChatOpacity = config.adjustChatOpacity;
        tempEnableSecondPearl = config.enableSecondPearl;

        // If the second Pearl is disabled, always edit Pearl 1.
        if (!tempEnableSecondPearl) {
            editingIndex = 0;
        }

        // If sync is ON, ensure style keys match.
        if (tempSync) {
            // Pearl 1's style wins: pearl 2 keeps its own position but takes pearl 1's color,
            // scale, mode, precision and outline.
            syncSecondStyleToFirstTemp();
            editingIndex = 0;
        }
    }

    /**
     * Scroll offset of the panel content in pixels, limited to 0..getMaxScroll by
     * applyScrollPositions.
     */
    private float scrollY = 0f;
    /**
     * Bottom of the lowest registered widget in content coordinates; used to work out how far the
     * panel can scroll.
     */
    private int contentH = 0;
    private boolean dragging = false;
    /**
     * Which slot a drag moves; -1 with dragging false means no drag is in progress.
     */
    private int draggingPearl = -1; // 0 = pearl1, 1 = pearl2
    /**
     * Mouse position and slot offsets captured when the drag starts; later offsets are computed
     * from these rather than by adding per-event deltas, so rounding never builds up.
     */
    private int dragStartMouseX, dragStartMouseY;
    private int dragStartX, dragStartY;

    @Environment(EnvType.CLIENT)
    private static final class ScrollEntry {
        final class_339 widget;
        final int baseY;
        final int height;

        ScrollEntry(class_339 w, int baseY, int height) {
            this.widget = w;
            this.baseY = baseY;
            this.height = height;
        }
    }

    private final List<ScrollEntry> scrollEntries = new ArrayList<>();

    /**
     * Registers the widget with the screen and records its content offset; contentH grows to the
     * lowest widget bottom, so add order does not matter for the scroll range.
     */
    private void addScrollWidget(class_339 w, int baseY, int height) {
        this.method_37063(w);
        scrollEntries.add(new ScrollEntry(w, baseY, height));
        contentH = Math.max(contentH, baseY + height);
    }

    @Override
    protected void method_25426() {
        // Example: a 400 px wide screen gives panelW min(260, max(190, 250)) = 250, so the panel
        // stays between 190 and 260 px.
        panelX = PANEL_PAD;
        panelY = PANEL_PAD;
        panelW = Math.min(260, Math.max(190, this.field_22789 - 150));
        panelH = this.field_22790 - PANEL_PAD * 2;
        sliderX = panelX + PANEL_PAD;
        sliderW = panelW - PANEL_PAD * 2;
        sliderH = 20;

        // The layout method rebuilds every widget, so the scroll list and content height are reset
        // first to keep stale entries from being positioned.
        scrollY = 0f;
        scrollEntries.clear();
        contentH = 0;

        // Widgets are created at y 0 with empty labels; applyScrollPositions places them and
        // refreshWidgetsFromCurrent fills the labels at the end.
        TempTimer cur = current();
        int y = 0;

        // Top row controls
        editBtn = class_4185.method_46430(
                        class_2561.method_43473(),
                        btn -> {
                            // Cycle between two pearls.
                            editingIndex = tempEnableSecondPearl ? (editingIndex + 1) % 2 : 0;
                            // The sliders and labels must be reloaded, because they show whichever
                            // slot editingIndex now points to.
                            refreshWidgetsFromCurrent();
                        }
                )
                .method_46434(sliderX, 0, sliderW, 20)
                .method_46431();
        addScrollWidget(editBtn, y, 20);
        y += ROW_H;

        enableSecondBtn = class_4185.method_46430(
                        class_2561.method_43473(),
                        btn -> {
                            tempEnableSecondPearl = !tempEnableSecondPearl;
                            if (!tempEnableSecondPearl) {
                                editingIndex = 0;
                                // Any drag on pearl 2 is cancelled, since its preview box is no
                                // longer drawn.
                                dragging = false;
                                draggingPearl = -1;
                            }
                            refreshWidgetsFromCurrent();
                        }
                )
                .method_46434(sliderX, 0, sliderW, 20)
                .method_46431();
        addScrollWidget(enableSecondBtn, y, 20);
        y += 30; // row + gap after enable second pearl

        syncBtn = class_4185.method_46430(
                        class_2561.method_43473(),
                        btn -> {
                            if (!tempEnableSecondPearl) return; // ignored while second pearl is disabled
                            tempSync = !tempSync;
                            if (tempSync) {
                                // Turning sync on copies pearl 1's style over pearl 2 at once, so
                                // pearl 2's earlier style is lost in the working copy.
                                syncSecondStyleToFirstTemp();
                            }
                            refreshWidgetsFromCurrent();
                        }
                )
                .method_46434(sliderX, 0, sliderW, 20)
                .method_46431();
        addScrollWidget(syncBtn, y, 20);
        y += 30; // row + gap before X Offset slider

        // Hint (2 lines + small gap)
        y += this.field_22793.field_1726 * 2 + 6;

        xSlider = new IntSlider(
                sliderX, 0, sliderW, sliderH, OFFSET_MIN, OFFSET_MAX, cur.x,
                v -> "X Offset: " + v,
                v -> current().x = v
        );
        addScrollWidget(xSlider, y, sliderH);
        y += ROW_H;

        ySlider = new IntSlider(
                sliderX, 0, sliderW, sliderH, OFFSET_MIN, OFFSET_MAX, cur.y,
                v -> "Y Offset: " + v,
                v -> current().y = v
        );
        addScrollWidget(ySlider, y, sliderH);
        y += ROW_H;

        // Extra spacing before Text Size + style hint
        y += this.field_22793.field_1726 + 6;

        // Example: a scale of 1.25 starts the slider at 125%.
        int startPercent = Math.round(cur.scale * 100f);
        sizeSlider = new IntSlider(
                sliderX, 0, sliderW, sliderH, SIZE_MIN, maxSizePercentForMode(cur.formatMode), startPercent,
                v -> "Text Size: " + v + "%",
                v -> {
                    // A 150% setting stores 1.5.
                    styleTarget().scale = v / 100f;
                    if (tempSync) syncSecondStyleToFirstTemp();
                }
        );
        addScrollWidget(sizeSlider, y, sliderH);
        y += 30; // row + gap before style buttons

        // Style buttons
        colorBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            st.color = nextPresetColor(st.color);
            if (tempSync) syncSecondStyleToFirstTemp();
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(colorBtn, y, 20);
        y += ROW_H;

        formatBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            // Cycles Full, Short, Time Only, then back to Full.
            st.formatMode = (st.formatMode + 1) % 3;
            // Leaving Time Only for Full can lower the cap from 300% to 200%, so the scale is
            // clamped again before the slider range is rebuilt.
            st.scale = ModConfig.clampScale(st.scale, st.formatMode);
            if (tempSync) syncSecondStyleToFirstTemp();
            // A full refresh is needed here, not just the labels, because the size slider's
            // maximum changes with the mode.
            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(formatBtn, y, 20);
        y += ROW_H;

        precisionBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            // Cycles 0, 1, 2, 3, then back to 0 decimals.
            st.precision = (st.precision + 1) % 4;
            if (tempSync) syncSecondStyleToFirstTemp();
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(precisionBtn, y, 20);
        y += ROW_H;

        outlineBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            st.outline = !st.outline;
            if (tempSync) syncSecondStyleToFirstTemp();
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(outlineBtn, y, 20);
        y += ROW_H;
        y += 10; // extra gap before chat background option

        // Chat hint (2 lines + gap)
        y += 26;

        chatOpacityBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            // Only the working flag changes; PearlEtaClient applies it when the settings are
            // saved.
            tempChatOpacity = !tempChatOpacity;
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(chatOpacityBtn, y, 20);
        y += 30; // row + gap between chat background option and reset button

        resetBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            if (editingIndex == 0) {
                // Only the slot on screen is reset; the two slots use different default positions.
                resetTempTimerToDefaults(t1, true);
            } else {
                resetTempTimerToDefaults(t2, false);
            }
            // With sync on, resetting pearl 2 resets its position but then copies pearl 1's style
            // back, so its style does not change.
            if (tempSync) syncSecondStyleToFirstTemp();
            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(resetBtn, y, 20);
        y += ROW_H;

        saveBackBtn = class_4185.method_46430(class_2561.method_43470("Save & Back"), btn -> saveAndBack())
                .method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(saveBackBtn, y, 20);
        y += ROW_H;

        saveQuitBtn = class_4185.method_46430(class_2561.method_43470("Save & Quit"), btn -> saveAndQuit())
                .method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(saveQuitBtn, y, 20);
        y += ROW_H;

        // Returns to the parent without calling saveSettings, so every working change is dropped
        // and config keeps its loaded values.
        backBtn = class_4185.method_46430(
                class_2561.method_43470("Back (Discard Unsaved Changes)"),
                btn -> class_310.method_1551().method_1507(parent)
        ).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(backBtn, y, 20);

        // Fills every label and the slider values, then places the widgets for scroll offset 0.
        refreshWidgetsFromCurrent();
        applyScrollPositions();
    }

    /**
     * Copies both working slots, clamped, into config, whatever the sync and second-pearl flags
     * say, then persists the result and tells PearlEtaClient to pick up the changes.
     */
    private void saveSettings() {
        // Always save both pearl structs so toggling enableSecondPearl won't lose config.
        config.xOffset = t1.x;
        config.yOffset = t1.y;
        config.timerColor = t1.color;
        config.formatMode = clampInt(t1.formatMode, 0, 2);
        // The clamp uses config.formatMode from the line above, so the scale limit matches the
        // saved mode.
        config.textScale = ModConfig.clampScale(t1.scale, config.formatMode);
        config.precision = clampInt(t1.precision, 0, 3);
        config.outline = t1.outline;

        config.xOffset2 = t2.x;
        config.yOffset2 = t2.y;
        config.timerColor2 = t2.color;
        config.formatMode2 = clampInt(t2.formatMode, 0, 2);
        config.textScale2 = ModConfig.clampScale(t2.scale, config.formatMode2);
        config.precision2 = clampInt(t2.precision, 0, 3);
        config.outline2 = t2.outline;

        config.syncPearlSettings = tempSync;
        config.enableSecondPearl = tempEnableSecondPearl;
        config.adjustChatOpacity = tempChatOpacity;

        // timeOnly reflects slot0 formatMode==2
        config.timeOnly = (config.formatMode == 2);

        if (config.syncPearlSettings) {
            // Applied again on the config itself after both slots are written, so the saved style
            // fields match even if the working slots differed.
            config.syncSecondStyleToFirst();
        }

        // Always save at the end
        config.save();
        PearlEtaClient.requestCommandCompletionRefresh();
        PearlEtaClient.applyChatBackgroundSettingNow();
    }

    private void saveAndBack() {
        saveSettings();
        class_310.method_1551().method_1507(parent);
    }

    private void saveAndQuit() {
        saveSettings();
        // Same as saveAndBack, but passes null instead of the parent screen.
        class_310.method_1551().method_1507(null);
    }

    /**
     * Panel content starts 54 px below the panel top, under the title at y 18 and the subtitle at
     * y 38; with panelY 10 that is y 64.
     */
    private int getPanelContentTop() {
        return panelY + 54;
    }

    /**
     * Stops PANEL_PAD above the panel's bottom edge.
     */
    private int getPanelContentBottom() {
        return panelY + panelH - PANEL_PAD;
    }

    private int getPanelViewHeight() {
        return getPanelContentBottom() - getPanelContentTop();
    }

    /**
     * Example: contentH 400 and a view height of 156 allow scrolling up to 244 px; content shorter
     * than the view gives 0, so it cannot scroll.
     */
    private float getMaxScroll() {
        return Math.max(0.0f, contentH - getPanelViewHeight());
    }

    /**
     * Clamps scrollY first, so a window resize or a large wheel step can never leave a gap above
     * the first row or below the last.
     */
    private void applyScrollPositions() {
        int top = getPanelContentTop();
        float max = getMaxScroll();
        if (scrollY < 0f) scrollY = 0f;
        if (scrollY > max) scrollY = max;

        for (ScrollEntry e : scrollEntries) {
            // Example: top 64, baseY 54 and scrollY 20 put the widget at y 98.
            int y = top + e.baseY - (int) scrollY;
            e.widget.method_46421(sliderX);
            e.widget.method_46419(y);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
            // A positive vertical amount lowers scrollY and shows earlier rows.
            scrollY -= (float)(verticalAmount * 18.0);
            applyScrollPositions();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Color, scale, format, precision and outline come from the same defaults for both pearls;
     * only the X/Y defaults differ.
     */
    private void resetTempTimerToDefaults(TempTimer t, boolean pearl1) {
        if (pearl1) {
            t.x = ModConfig.DEFAULT_X;
            t.y = ModConfig.DEFAULT_Y;
            t.color = ModConfig.DEFAULT_TIMER_COLOR;
            t.scale = ModConfig.DEFAULT_TEXT_SCALE;
            t.formatMode = ModConfig.DEFAULT_FORMAT_MODE;
            t.precision = ModConfig.DEFAULT_PRECISION;
            t.outline = false;
        } else {
            t.x = ModConfig.DEFAULT_X2;
            t.y = ModConfig.DEFAULT_Y2;
            t.color = ModConfig.DEFAULT_TIMER_COLOR;
            t.scale = ModConfig.DEFAULT_TEXT_SCALE;
            t.formatMode = ModConfig.DEFAULT_FORMAT_MODE;
            t.precision = ModConfig.DEFAULT_PRECISION;
            t.outline = false;
        }
    }

    /**
     * Only editingIndex decides the slot; the sync flag plays no part here, unlike styleTarget.
     */
    private TempTimer current() {
        return (editingIndex == 0) ? t1 : t2;
    }

    /**
     * The null check covers calls made before the layout method has built the button.
     */
    private void updateResetButtonLabel() {
        if (resetBtn == null) return;
        if (!tempEnableSecondPearl) {
            resetBtn.method_25355(class_2561.method_43470("Reset HUD Settings"));
            return;
        }

        // Names the slot being edited so the reset button says which pearl it will reset.
        int pearlNum = (editingIndex == 0) ? 1 : 2;
        resetBtn.method_25355(class_2561.method_43470("Reset Pearl " + pearlNum + " Settings"));
    }

    private TempTimer styleTarget() {
        // When sync is ON, edits always write into slot 0 then sync to slot 1.
        return tempSync ? t1 : current();
    }

    /**
     * Copies every style field from slot 1 to slot 2 but leaves x and y alone; it writes only the
     * working copies, not config.
     */
    private void syncSecondStyleToFirstTemp() {
        // Keep position independent.
        t2.color = t1.color;
        t2.scale = t1.scale;
        t2.formatMode = t1.formatMode;
        t2.precision = t1.precision;
        t2.outline = t1.outline;
    }

    /**
     * Pushes the shown slot's values into the sliders; the X slider null check skips calls made
     * before the widgets exist.
     */
    private void refreshWidgetsFromCurrent() {
        if (xSlider == null) return;
        TempTimer cur = current();
        xSlider.setIntValue(cur.x);
        ySlider.setIntValue(cur.y);

        // Keep scale within the new mode's limits and update UI.
        cur.scale = ModConfig.clampScale(cur.scale, cur.formatMode);

        // Update slider capability + value
        sizeSlider.setMaxValue(maxSizePercentForMode(cur.formatMode));
        sizeSlider.setIntValue(Math.round(cur.scale * 100f));
        updateButtonLabels();
    }

    /**
     * Rewrites every label from the working state; labels read current(), which under sync carries
     * the same style as slot 1.
     */
    private void updateButtonLabels() {
        if (editBtn != null) {
            if (!tempEnableSecondPearl) {
                // Keeps editingIndex at 0 whenever the second pearl is off, whichever path called
                // this.
                editingIndex = 0;
            }
            String which = (editingIndex == 0) ? "Pearl 1" : "Pearl 2";
            editBtn.method_25355(class_2561.method_43470("Editing: " + which + (tempSync ? " (style synced)" : "")));
            // The edit button can be pressed only while the second pearl is shown, since there is
            // nothing else to switch to otherwise.
            editBtn.field_22763 = tempEnableSecondPearl;
        }

        if (enableSecondBtn != null) {
            enableSecondBtn.method_25355(class_2561.method_43470("Show 2nd Pearl in HUD: " + (tempEnableSecondPearl ? "ON" : "OFF")));
        }
        if (syncBtn != null) {
            syncBtn.method_25355(class_2561.method_43470("Sync styles between pearls: " + (tempSync ? "ON" : "OFF")));
            // Disable sync editing when second pearl is disabled.
            syncBtn.field_22763 = tempEnableSecondPearl;
            syncBtn.field_22764 = true;
        }

        updateResetButtonLabel();

        if (saveBackBtn != null) saveBackBtn.method_25355(class_2561.method_43470("Save & Back"));
        if (saveQuitBtn != null) saveQuitBtn.method_25355(class_2561.method_43470("Save & Quit"));
        if (backBtn != null) backBtn.method_25355(class_2561.method_43470("Back (Discard Unsaved Changes)"));

        // Colors outside the preset list show as a hex code from presetName.
        if (colorBtn != null) colorBtn.method_25355(class_2561.method_43470("Timer Color: " + presetName(current().color)));
        if (formatBtn != null) formatBtn.method_25355(class_2561.method_43470("Display Mode: " + formatName(current().formatMode)));
        if (precisionBtn != null) precisionBtn.method_25355(class_2561.method_43470("Precision: " + current().precision + " decimals"));
        if (outlineBtn != null) outlineBtn.method_25355(class_2561.method_43470("Timer Outline: " + (current().outline ? "ON" : "OFF")));
        if (chatOpacityBtn != null) chatOpacityBtn.method_25355(class_2561.method_43470("No Chat Background: " + (tempChatOpacity ? "ON" : "OFF")));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x01000000);

        // Runs every frame so the widgets follow any scrollY change and a new max scroll after a
        // resize.
        applyScrollPositions();

        drawCenteredCrisp(context, this.field_22785, 18, 0x00FFFFFF);
        drawCenteredCrisp(context, class_2561.method_43470("Scroll the left menu. Preview shows " + (tempEnableSecondPearl ? "both pearls." : "one pearl.")), 38, 0x00FFFFFF);

        // Clip scrolling controls to the panel
        context.method_44379(panelX, getPanelContentTop(), panelX + panelW, getPanelContentBottom());

        // Draw children (which includes our scrollable widgets only)
        super.method_25394(context, mouseX, mouseY, delta);

        // Hint text above the X/Y sliders
        int fh = this.field_22793.field_1726;
        // Hints are placed relative to widget positions, so they scroll with the rows and are
        // clipped with them.
        int moveHintY = xSlider.method_46427() - (fh * 2 + 6);
        drawLeftCrisp(context, class_2561.method_43470("Drag the preview to move the HUD"), sliderX, moveHintY, 0x00FFFFFF);
        drawLeftCrisp(context, class_2561.method_43470("Or use X / Y Offset for fine tuning"), sliderX, moveHintY + fh + 2, 0x00FFFFFF);

        // Section header above Text Size
        int styleStartY = sizeSlider.method_46427();
        int styleHeaderY = styleStartY - (fh + 6);
        drawLeftCrisp(context, class_2561.method_43470("Style (can be synced between pearls)"), sliderX, styleHeaderY, 0x00FFFFFF);

        if (chatOpacityBtn != null) {
            int chatHintY = chatOpacityBtn.method_46427() - (fh * 2 + 6);
            drawLeftCrisp(context, class_2561.method_43470("Keeps timer visible while chatting"), sliderX, chatHintY, 0x00FFFFFF);
            drawLeftCrisp(context, class_2561.method_43470("Makes chat background go away"), sliderX, chatHintY + fh + 2, 0x00FFFFFF);
        }

        // Color swatch inside colorBtn (always fully opaque)
        TempTimer cur = current();
        // Needs colorBtn to have been built by the layout method.
        drawColorSwatch(context, colorBtn.method_46427(), cur.color);

        // Always restore scissor before rendering the preview.
        context.method_44380();

        // HUD preview
        renderPreview(context);
    }

    // Dragging support and panel-scroll passthrough
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Presses inside the panel only go to the widgets, and only within the clipped content
        // area, so rows scrolled under the title or below the view can't be pressed. A drag
        // never starts there, even where the preview sits behind the panel.
        if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY && mouseY <= panelY + panelH) {
            // The press is consumed inside the panel even when it lands outside the content area,
            // because the && returns false without falling through to the drag test.
            return isInContentArea(mouseY) && super.method_25402(mouseX, mouseY, button);
        }

        if (button == 0) {
            // Pearl 1 is tested first, so where the two boxes overlap a press picks pearl 1.
            PreviewBox p1 = computePreviewBox(t1);
            PreviewBox p2 = tempEnableSecondPearl ? computePreviewBox(t2) : null;

            int hit = -1;
            if (isInside(mouseX, mouseY, p1)) {
                hit = 0;
            } else if (tempEnableSecondPearl && p2 != null && isInside(mouseX, mouseY, p2)) {
                hit = 1;
            }

            if (hit != -1) {
                dragging = true;
                draggingPearl = hit;
                dragStartMouseX = (int)Math.round(mouseX);
                dragStartMouseY = (int)Math.round(mouseY);
                TempTimer t = (hit == 0) ? t1 : t2;
                dragStartX = t.x;
                dragStartY = t.y;
                // Starting a drag also switches the editor to that pearl, so the X/Y sliders track
                // the drag live.
                if (editingIndex != hit) {
                    editingIndex = hit;
                    refreshWidgetsFromCurrent();
                }
                return true;
            }
        }
        // Any other press below the panel goes to the widgets only inside the content area's
        // vertical band.
        return isInContentArea(mouseY) && super.method_25402(mouseX, mouseY, button);
    }

    /**
     * The upper bound is exclusive, matching the bottom edge of the clip area.
     */
    private boolean isInContentArea(double mouseY) {
        return mouseY >= getPanelContentTop() && mouseY < getPanelContentBottom();
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // While a drag is active each move event sets the offsets again; otherwise the event goes
        // to the default handling, which lets sliders drag.
        if (dragging && button == 0 && draggingPearl != -1) {
            // Stops a drag if the second pearl was turned off partway through.
            if (draggingPearl == 1 && !tempEnableSecondPearl) {
                dragging = false;
                draggingPearl = -1;
                return false;
            }
            int dx = (int)Math.round(mouseX) - dragStartMouseX;
            int dy = (int)Math.round(mouseY) - dragStartMouseY;

            TempTimer t = (draggingPearl == 0) ? t1 : t2;
            // Same OFFSET_MIN..OFFSET_MAX range as the sliders. Starting at 390 and moving 30 px gives 400.
            t.x = clampInt(dragStartX + dx, OFFSET_MIN, OFFSET_MAX);
            t.y = clampInt(dragStartY + dy, OFFSET_MIN, OFFSET_MAX);

            // Keeps the X/Y sliders in step with the dragged values.
            refreshWidgetsFromCurrent();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Ends any drag and consumes the release; other releases go to the default handling.
        if (dragging && button == 0) {
            dragging = false;
            draggingPearl = -1;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Inclusive on all four edges, the same box that renderPreview fills and outlines.
     */
    private static boolean isInside(double mouseX, double mouseY, PreviewBox p) {
        return mouseX >= p.boxX1 && mouseX <= p.boxX2 && mouseY >= p.boxY1 && mouseY <= p.boxY2;
    }

    /**
     * Left empty; the render method paints its own full-screen fill.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // no-op
    }

    @Override
    public void method_52752(class_332 context) {
        // no background
    }

    /**
     * Draws a 10 px square set 6 px in from the color button's right edge, with a 1 px black
     * border around it.
     */
    private void drawColorSwatch(class_332 context, int y, int rgb) {
        int sq = 10;
        int pad = 6;
        int sqX1 = sliderX + sliderW - pad - sq;
        // With sliderH 20 the square starts 5 px below the button's top and so sits centered.
        int sqY1 = y + (sliderH - sq) / 2;
        int sqX2 = sqX1 + sq;
        int sqY2 = sqY1 + sq;

        context.method_25294(sqX1 - 1, sqY1 - 1, sqX2 + 1, sqY2 + 1, 0xFF000000);
        // The alpha byte is forced to FF, so even the black preset, stored as 0x00000000, draws as
        // a visible square.
        context.method_25294(sqX1, sqY1, sqX2, sqY2, 0xFF000000 | (rgb & 0x00FFFFFF)); // always opaque swatch
    }

    /**
     * Draws pearl 1's box and then, if enabled, pearl 2's, so pearl 2 is drawn on top where they
     * overlap.
     */
    private void renderPreview(class_332 context) {
        // Keep the preview on screen without changing the user's stored X/Y offsets.
        // We only clamp the *render position* (not the saved values).
        int safeLeft = Math.min(panelX + panelW + 8, Math.max(8, this.field_22789 - 9));
        // Each bound keeps at least 1 px above its opposite bound, so the clip area is never empty
        // or inverted on tiny windows.
        int safeRight = Math.max(safeLeft + 1, this.field_22789 - 8);
        int safeTop = Math.min(56, Math.max(0, this.field_22790 - 2));
        int safeBottom = Math.max(safeTop + 1, this.field_22790 - 8);

        // Everything drawn until the clip is released is cut to the area right of the panel.
        context.method_44379(safeLeft, safeTop, safeRight, safeBottom);

        PreviewBox p1 = computePreviewBox(t1);
        context.method_25294(p1.boxX1, p1.boxY1, p1.boxX2, p1.boxY2, 0xFF202020);
        context.method_49601(p1.boxX1, p1.boxY1, p1.boxX2 - p1.boxX1, p1.boxY2 - p1.boxY1, 0xFFFFFFFF);
        drawPreviewText(context, p1, t1);

        if (tempEnableSecondPearl) {
            PreviewBox p2 = computePreviewBox(t2);
            context.method_25294(p2.boxX1, p2.boxY1, p2.boxX2, p2.boxY2, 0xFF202020);
            context.method_49601(p2.boxX1, p2.boxY1, p2.boxX2 - p2.boxX1, p2.boxY2 - p2.boxY1, 0xFFFFFFFF);
            drawPreviewText(context, p2, t2);
        }

        context.method_44380();
    }

    /**
     * Scales the pose stack, so coordinates are divided by the scale first; example: textX 300 at
     * scale 1.5 becomes 200, which lands at 300 after scaling.
     */
    private void drawPreviewText(class_332 context, PreviewBox p, TempTimer t) {
        float scale = p.renderScale;
        context.method_51448().method_22903();
        context.method_51448().method_22905(scale, scale, 1f);

        int dx = (int)(p.textX / scale);
        int dy = (int)(p.textY / scale);

        // The outline is four black copies offset by 1 px in scaled units, drawn before the
        // colored text so it sits behind it.
        if (t.outline) {
            int outlineColor = 0xFF000000;
            context.method_51433(this.field_22793, p.text, dx - 1, dy, outlineColor, false);
            context.method_51433(this.field_22793, p.text, dx + 1, dy, outlineColor, false);
            context.method_51433(this.field_22793, p.text, dx, dy - 1, outlineColor, false);
            context.method_51433(this.field_22793, p.text, dx, dy + 1, outlineColor, false);
        }

        context.method_51433(this.field_22793, p.text, dx, dy, opaque(t.color), false);
        // Pops the pose pushed above, so the scale does not leak into later drawing.
        context.method_51448().method_22909();
    }

    /**
     * Builds the sample text for a slot, fits its scale to the free area right of the panel, and
     * clamps the position into that area; the returned box is used for drawing and for hit tests.
     */
    private PreviewBox computePreviewBox(TempTimer t) {
        // Formats a fixed 1.23 s sample; precision 0 gives "1s" and precision 3 gives "1.230s".
        String time = String.format(Locale.ROOT, "%." + clampInt(t.precision, 0, 3) + "f", 1.23d) + "s";
        // Tells the slots apart by identity, so only the t2 object is labeled P2.
        String pearlTag = (t == t2) ? " (P2)" : " (P1)";
        String previewText = switch (clampInt(t.formatMode, 0, 2)) {
            case 1 -> "ETA: " + time + pearlTag;
            case 2 -> time + pearlTag;
            default -> "Pearl will land in: " + time + pearlTag;
        };
        float requestedScale = ModConfig.clampScale(t.scale, t.formatMode);
        int rawW = Math.max(1, this.field_22793.method_1727(previewText));
        int rawH = Math.max(1, this.field_22793.field_1726);
        int pad = 3;

        int safeLeft = Math.min(this.field_22789 - 8, panelX + panelW + 8);
        int safeRight = Math.max(safeLeft + 1, this.field_22789 - 8);
        int safeTop = 56;
        int safeBottom = Math.max(safeTop + 1, this.field_22790 - 8);

        int availableW = Math.max(1, safeRight - safeLeft - pad * 2);
        int availableH = Math.max(1, safeBottom - safeTop - pad * 2);

        // Uses the smaller of the requested scale and the scale that fits the free area. Example:
        // text 200 px wide and 150 px of free width give a 0.75 cap even if 2.0 was asked for.
        float renderScale = Math.min(requestedScale, Math.min((float)availableW / rawW, (float)availableH / rawH));
        // A lower limit keeps the scale above zero, so the division by scale in drawPreviewText is
        // always valid.
        renderScale = Math.max(0.01f, renderScale);

        int textW = Math.round(rawW * renderScale);
        int textH = Math.round(rawH * renderScale);

        // Base spot is centered horizontally and 23 px above the bottom, with the slot's offsets
        // added. Example: width 400 and textW 100 give 150, and x 50 moves it to 200.
        int baseTextX = (this.field_22789 / 2) - (textW / 2);
        int baseTextY = (this.field_22790 - 23);

        int desiredTextX = baseTextX + t.x;
        int desiredTextY = baseTextY + t.y;

        int minTextX = safeLeft + pad;
        // If the text is wider than the area, the max falls back to the min, so the text is pinned
        // to the left edge instead of the clamp failing.
        int maxTextX = Math.max(minTextX, safeRight - pad - textW);
        int minTextY = safeTop + pad;
        int maxTextY = Math.max(minTextY, safeBottom - pad - textH);

        // Only the drawn position is clamped; t.x and t.y stay as the user set them.
        int textX = clampInt(desiredTextX, minTextX, maxTextX);
        int textY = clampInt(desiredTextY, minTextY, maxTextY);

        int boxX1 = textX - pad;
        int boxY1 = textY - pad;
        int boxX2 = textX + textW + pad;
        int boxY2 = textY + textH + pad;

        return new PreviewBox(previewText, textX, textY, boxX1, boxY1, boxX2, boxY2, renderScale, requestedScale);
    }

    @Environment(EnvType.CLIENT)
    private static final class PreviewBox {
        final String text;
        final int textX, textY;
        final int boxX1, boxY1, boxX2, boxY2;
        /**
         * The scale actually used for drawing after fitting, which can be below the slot's
         * requested scale.
         */
        final float renderScale;
        final float requestedScale;

        PreviewBox(String text, int textX, int textY, int boxX1, int boxY1, int boxX2, int boxY2, float renderScale, float requestedScale) {
            this.text = text;
            this.textX = textX;
            this.textY = textY;
            this.boxX1 = boxX1;
            this.boxY1 = boxY1;
            this.boxX2 = boxX2;
            this.boxY2 = boxY2;
            this.renderScale = renderScale;
            this.requestedScale = requestedScale;
        }
    }

    // Helpers
    private static int maxSizePercentForMode(int mode) {
        return clampInt(mode, 0, 2) == 0 ? SIZE_MAX_FULL : SIZE_MAX_COMPACT;
    }

    private static String formatName(int mode) {
        return switch (clampInt(mode, 0, 2)) {
            case 1 -> "Short";
            case 2 -> "Time Only";
            default -> "Full";
        };
    }

    /**
     * Returns the next preset after the one matching this color, ignoring alpha, and wraps from
     * black back to white. A color not in the list counts as index 0, so it moves to yellow rather
     * than white.
     */
    private static int nextPresetColor(int rgb) {
        int raw = rgb & 0x00FFFFFF;
        int idx = 0;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0x00FFFFFF) == raw) {
                idx = i;
                break;
            }
        }
        idx = (idx + 1) % PRESET_COLORS.length;
        return PRESET_COLORS[idx];
    }

    /**
     * Looks up the name by matching RGB; a color not in the list shows as hex, for example
     * 0x123456 gives "#123456".
     */
    private static String presetName(int rgb) {
        int raw = rgb & 0x00FFFFFF;
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0x00FFFFFF) == raw) {
                return PRESET_NAMES[i];
            }
        }
        return String.format(Locale.ROOT, "#%06X", raw);
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Only a zero alpha byte is changed: 0x00FFD54A becomes 0xFFFFD54A, while a color with any
     * alpha set is returned as is.
     */
    private static int opaque(int color) {
        return (color & 0xFF000000) == 0 ? (0xFF000000 | (color & 0x00FFFFFF)) : color;
    }

    private void drawLeftCrisp(class_332 context, class_2561 text, int x, int y, int color) {
        // Drawn without shadow.
        context.method_51439(this.field_22793, text, x, y, opaque(color), false);
    }

    private void drawCenteredCrisp(class_332 context, class_2561 text, int y, int color) {
        int w = this.field_22793.method_27525(text);
        int x = (this.field_22789 / 2) - (w / 2);
        context.method_51439(this.field_22793, text, x, y, opaque(color), false);
    }

    /**
     * Centers text in a rectangle: half the text width left of the middle and half the font height
     * above it.
     */
    private void drawCenteredInRectCrisp(class_332 context, class_2561 text, int x, int y, int w, int h, int color) {
        int tw = this.field_22793.method_27525(text);
        int tx = x + (w / 2) - (tw / 2);
        int ty = y + (h / 2) - (this.field_22793.field_1726 / 2);
        context.method_51439(this.field_22793, text, tx, ty, opaque(color), false);
    }

    @Environment(EnvType.CLIENT)
    private static class IntSlider extends class_357 {
        private final int min;
        private int max;
        private int intValue;

        private final IntFunction<String> labelFactory;
        private final IntConsumer onChange;

        IntSlider(int x, int y, int width, int height,
                  int min, int max, int initialValue,
                  IntFunction<String> labelFactory,
                  IntConsumer onChange) {
            // The initial position is computed before the fields are set, so it uses the static
            // helpers with the constructor arguments.
            super(x, y, width, height, class_2561.method_43473(), toDouble(min, max, initialValue));
            this.min = min;
            this.max = max;
            this.intValue = clamp(initialValue, min, max);
            this.labelFactory = labelFactory;
            this.onChange = onChange;
            // Builds the first label from intValue so it shows before any movement.
            this.method_25346(); // initial label
        }

        /**
         * Example: range -400..400 and value 100 give 500 / 800 = 0.625.
         */
        static double toDouble(int min, int max, int value) {
            value = clamp(value, min, max);
            return (value - min) / (double)(max - min);
        }

        /**
         * Example: range -400..400 at position 0.5 rounds to 0; positions outside 0..1 are clamped
         * first.
         */
        static int fromDouble(int min, int max, double v) {
            v = Math.max(0.0, Math.min(1.0, v));
            return (int)Math.round(min + (max - min) * v);
        }

        static int clamp(int v, int min, int max) {
            return Math.max(min, Math.min(max, v));
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470(labelFactory == null ? "" : labelFactory.apply(this.intValue)));
        }

        @Override
        protected void method_25344() {
            // onChange runs only when the rounded number actually changes, so small moves within
            // one step do not rewrite the slot.
            int newVal = fromDouble(min, max, this.field_22753);
            if (newVal != this.intValue) {
                this.intValue = newVal;
                onChange.accept(this.intValue);
            }
            // Refresh label after value changes
            this.method_25346();
        }

        /**
         * Sets the value without calling onChange, so refreshing from a slot never writes back
         * into it.
         */
        public void setIntValue(int v) {
            this.intValue = clamp(v, min, max);
            this.field_22753 = toDouble(min, max, this.intValue);
            this.method_25346();
        }

        public void setMaxValue(int max) {
            this.max = Math.max(min + 1, max);
            // If current value is above the new max, pull it down.
            setIntValue(this.intValue);
        }
    }
}
