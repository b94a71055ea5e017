/*
 * Edits the pearl ETA HUD settings for two timers on a working copy, and writes them to the config
 * only when Save & Quit is pressed. The constructor copies the config into t1, t2 and the toggle
 * fields. Init builds one scrolling column of widgets whose callbacks edit current() or
 * styleTarget(). Render draws the labels relative to the widgets' current positions, then draws
 * preview boxes that can be dragged. Mouse handlers send a click either to the panel widgets or to
 * a preview drag. With sync on, t1 is the style source and its style is copied to t2 after every
 * style change.
 */
package net.fenlano.pearleta;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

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
 * Client-only screen that keeps two TempTimer copies plus toggle flags while open. Every widget
 * row is placed by scroll offset rather than fixed coordinates.
 */
@Environment(EnvType.CLIENT)
public class PearlEtaConfigScreen extends class_437 {

    /**
     * Screen shown again after Save & Quit; that button is the only path in this code that
     * switches back to it.
     */
    private final class_437 parent;
    /**
     * Written only by the Save & Quit callback; every other edit stays in t1, t2 and the temp
     * flags.
     */
    private final ModConfig config;

    /**
     * Bounds for the X/Y sliders and for drag clamping. The constructor copies offsets unclamped,
     * so an out-of-range saved offset stays as is in the temp copy until a slider or drag changes
     * it.
     */
    private static final int OFFSET_MIN = -400;
    private static final int OFFSET_MAX = 400;
    /**
     * Size slider range in percent; a slider value of 125 becomes scale 1.25, so this range maps
     * to 0.5..2.0 before ModConfig.clampScale.
     */
    private static final int SIZE_MIN = 50;
    private static final int SIZE_MAX = 200;

    /**
     * Cycle order for the color button; each index matches the same index in PRESET_NAMES.
     */
    private static final int[] PRESET_COLORS = new int[]{
        0xFFFFFF, // White
        0xFFD54A, // Yellow
        0x55FFFF, // Aqua
        0x55FF55, // Green
        0xFF5555, // Red
        0xAA55FF, // Purple
        0xFF55FF, // Pink
        0x5555FF, // Blue
        0xFFAA00, // Orange
        0xAAAAAA, // Gray
        0x000000  // Black
    };

    /**
     * Parallel to PRESET_COLORS by index and read only through presetName.
     */
    private static final String[] PRESET_NAMES = new String[]{
        "White", "Yellow", "Aqua", "Green", "Red",
        "Purple", "Pink", "Blue", "Orange", "Gray", "Black"
    };

    // Live temp settings while config screen is open
    @Environment(EnvType.CLIENT)
    private static final class TempTimer {
        /**
         * x and y are offsets added to the centred position that computePreviewBox computes;
         * formatMode is kept in 0..2 and precision in 0..3 by the cycling buttons.
         */
        int x;
        int y;
        int color;
        float scale;
        int formatMode;
        int precision;
        boolean outline;
    }

    /**
     * t2 is also compared by identity in computePreviewBox to choose the " (P2)" tag, so these two
     * instances must not be swapped or replaced.
     */
    private final TempTimer t1 = new TempTimer();
    private final TempTimer t2 = new TempTimer();

    /**
     * When true, style edits go to t1 and are copied to t2; position stays separate per pearl.
     */
    private boolean tempSync;
    private boolean tempChatOpacity;
    private boolean tempEnableSecondPearl;
    /**
     * Read through current(); forced back to 0 wherever the second pearl is off.
     */
    private int editingIndex = 0; // 0=pearl1, 1=pearl2 Index of pearl in edit

    // Layout widgets
    private IntSlider xSlider, ySlider, sizeSlider;
    /**
     * All buttons are built with empty text; updateButtonLabels sets every caption.
     */
    private class_4185 colorBtn, formatBtn, precisionBtn, outlineBtn, chatOpacityBtn;
    private class_4185 editBtn, enableSecondBtn, syncBtn, resetBtn, saveQuitBtn;

    // Panel geometry
    private int panelX, panelY, panelW, panelH;
    /**
     * Every scroll widget shares sliderX and sliderW; applyScrollPositions resets X to sliderX
     * each time it places them.
     */
    private int sliderX, sliderW, sliderH;
    /**
     * Vertical step between rows; init adds extra gaps to it where label text is drawn between
     * rows.
     */
    private static final int ROW_H = 24;
    private static final int PANEL_PAD = 10;

    /**
     * Copies the saved values into the temp state; clamping here keeps formatMode and precision
     * inside the ranges that the buttons cycle through.
     */
    public PearlEtaConfigScreen(class_437 parent, ModConfig config) {
        super(class_2561.method_43470("Pearl ETA Settings"));
        this.parent = parent;
        this.config = config;

        // Pearl 1
        t1.x = config.xOffset;
        t1.y = config.yOffset;
        t1.color = config.timerColor;
        // The same clamp is used when saving and when drawing, so the temp scale is always read
        // through it.
        t1.scale = ModConfig.clampScale(config.textScale);
        t1.formatMode = clampInt(config.formatMode, 0, 2);
        t1.precision = clampInt(config.precision, 0, 3);
        t1.outline = config.outline;

        // Pearl 2
        t2.x = config.xOffset2;
        t2.y = config.yOffset2;
        t2.color = config.timerColor2;
        t2.scale = ModConfig.clampScale(config.textScale2);
        t2.formatMode = clampInt(config.formatMode2, 0, 2);
        t2.precision = clampInt(config.precision2, 0, 3);
        t2.outline = config.outline2;

        // Screen state snapshot
        tempSync = config.syncPearlSettings;
        tempChatOpacity = config.adjustChatOpacity;
        tempEnableSecondPearl = config.enableSecondPearl;

        // Safety: force editing pearl 1 if pearl 2 is disabled
        if (!tempEnableSecondPearl) {
            editingIndex = 0;
        }

        // If sync was saved on previously, apply pearl 1 style to pearl 2 temp
        if (tempSync) {
            // Makes pearl 2's temp style match pearl 1's from the start, so the preview shows both
            // pearls styled the same.
            syncSecondStyleToFirstTemp();
            editingIndex = 0; // Sync implies editing pearl 1
        }
    }

    /**
     * Kept within 0..getMaxScroll() by applyScrollPositions, which runs on every scroll and every
     * frame.
     */
    private float scrollY = 0;      // How far down the menu is scrolled
    /**
     * Largest baseY + height among the scroll widgets; it is rebuilt from 0 on each init.
     */
    private int contentH = 0;       // Total height of all menu items

    // Drag tracking (temp, save on Save & Quit)
    private boolean dragging = false;
    private int draggingPearl = -1; // 0=pearl1, 1=pearl2
    private int dragStartMouseX, dragStartMouseY;
    private int dragStartX, dragStartY;

    /**
     * Remembers a widget's unscrolled Y inside the content column, so scrolling can recompute its
     * screen Y.
     */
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

    /**
     * Cleared and refilled on each init; applyScrollPositions iterates over it.
     */
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();

    // Adds a widget to the screen + remember baseY so scrolling only moves it
    private void addScrollWidget(class_339 w, int baseY, int height) {
        // Registers the widget with the screen so it draws and gets input, then records its base Y
        // for scrolling.
        this.method_37063(w);
        scrollEntries.add(new ScrollEntry(w, baseY, height));
        // With the rows below, the save button at base Y 387 with height 20 makes contentH 407.
        contentH = Math.max(contentH, baseY + height);
    }

    /**
     * Rebuilds all widgets at Y 0, since applyScrollPositions gives them their real Y. Row base Ys
     * come out as edit 0, enable 24, sync 54, X 108, Y 132, size 171, color 201, format 225,
     * precision 249, outline 273, chat 333, reset 363, save 387.
     */
    protected void method_25426() {
        // Panel shows on left side
        panelX = PANEL_PAD;
        panelY = PANEL_PAD;
        panelW = 260;
        // The panel height is field_22790 less one PANEL_PAD at the top and one at the bottom.
        panelH = this.field_22790 - (PANEL_PAD * 2);

        sliderX = panelX + PANEL_PAD;
        sliderW = panelW - (PANEL_PAD * 2);
        sliderH = 20;

        // Reset scroll list each init
        scrollY = 0;
        scrollEntries.clear();
        contentH = 0;

        // Used only for the starting slider values; callbacks call current() again because
        // editingIndex can change later.
        TempTimer cur = current();

        int y = 0;

        // Edit choice
        editBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            // Flips between 0 and 1 only while the second pearl is enabled; otherwise it stays on
            // pearl 1.
            editingIndex = tempEnableSecondPearl ? ((editingIndex + 1) % 2) : 0;
            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(editBtn, y, 20);
        y += ROW_H;

        // Enable HUD second
        enableSecondBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            tempEnableSecondPearl = !tempEnableSecondPearl;

            // Turning pearl 2 off drops any drag in progress and returns editing to pearl 1, since
            // pearl 2 has no preview box then.
            if (!tempEnableSecondPearl) {
                // Disable second pearl, cancel current drag only
                editingIndex = 0;
                dragging = false;
                draggingPearl = -1;
            }

            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(enableSecondBtn, y, 20);
        y += ROW_H + 6;

        // Sync styles
        syncBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            // Sync cannot change while the second pearl is off; the button is also made inactive
            // in updateButtonLabels.
            if (!tempEnableSecondPearl) {
                return;
            }

            tempSync = !tempSync;

            // Turning sync on copies pearl 1's style over pearl 2 at once. Turning it off leaves
            // pearl 2 with the copied style.
            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }
            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(syncBtn, y, 20);
        y += ROW_H + 6;

        // Font line height
        int fh = 9;

        // Sliders + movement
        // Leave room for the hint text above X slider
        y += (fh * 2) + 6;

        xSlider = new IntSlider(sliderX, 0, sliderW, sliderH,
            OFFSET_MIN, OFFSET_MAX, cur.x,
            v -> current().x = v);
        addScrollWidget(xSlider, y, sliderH);
        y += ROW_H;

        ySlider = new IntSlider(sliderX, 0, sliderW, sliderH,
            OFFSET_MIN, OFFSET_MAX, cur.y,
            v -> current().y = v);
        addScrollWidget(ySlider, y, sliderH);
        y += ROW_H;

        // Leave room for label above size
        y += (fh + 6);

        // Size slider uses %, value = percent; scale = percent / 100
        int startPercent = Math.round(cur.scale * 100f);

        sizeSlider = new IntSlider(sliderX, 0, sliderW, sliderH,
            SIZE_MIN, SIZE_MAX, startPercent,
            v -> {
                // With sync on this writes t1 even while pearl 2 is being edited, then copies the
                // result to t2, so both pearls change.
                TempTimer st = styleTarget();
                st.scale = v / 100f;
                if (tempSync) { // If tempSync then sync
                    syncSecondStyleToFirstTemp();
                }
            });
        addScrollWidget(sizeSlider, y, sliderH);
        y += ROW_H + 6;

        // Style buttons
        colorBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            // Steps to the next preset; a color not in the list jumps to the second preset.
            st.color = nextPresetColor(st.color);

            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(colorBtn, y, 20);
        y += ROW_H;

        formatBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            // Cycles 0 to 1 to 2 and back to 0, matching formatName and the preview text.
            st.formatMode = (st.formatMode + 1) % 3;

            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(formatBtn, y, 20);
        y += ROW_H;

        precisionBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            // Cycles 0 to 3 and back to 0, the number of decimals in the preview time.
            st.precision = (st.precision + 1) % 4; // 0..3

            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(precisionBtn, y, 20);
        y += ROW_H;

        outlineBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            TempTimer st = styleTarget();
            st.outline = !st.outline;

            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(outlineBtn, y, 20);
        // The extra 10 px separates the style group from the chat section.
        y += ROW_H + 10;

        // No Chat Background section
        // Leave room for explanation text
        y += (fh * 2) + 8;
        // A screen-wide toggle that does not depend on the pearl being edited.
        chatOpacityBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            tempChatOpacity = !tempChatOpacity;
            updateButtonLabels();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(chatOpacityBtn, y, 20);
        y += ROW_H + 6;

        // Reset + save
        resetBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            // Resets only the pearl being edited. With sync on, a pearl 1 reset is pushed to
            // pearl 2, and a pearl 2 reset takes pearl 1's style back, so only its position resets.
            boolean pearl1 = (editingIndex == 0);

            if (pearl1) {
                resetTempTimerToDefaults(t1, true);
            } else {
                resetTempTimerToDefaults(t2, false);
            }
            if (tempSync) {
                syncSecondStyleToFirstTemp();
            }

            // Moves the sliders to the reset values without firing their callbacks, and rewrites
            // the labels.
            refreshWidgetsFromCurrent();
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(resetBtn, y, 20);
        y += ROW_H;

        saveQuitBtn = class_4185.method_46430(class_2561.method_43473(), btn -> {
            // Save pearl 1
            config.xOffset = t1.x;
            config.yOffset = t1.y;
            config.timerColor = t1.color;
            config.textScale = ModConfig.clampScale(t1.scale);
            config.formatMode = clampInt(t1.formatMode, 0, 2);
            config.precision = clampInt(t1.precision, 0, 3);
            config.outline = t1.outline;

            // Save pearl 2
            config.xOffset2 = t2.x;
            config.yOffset2 = t2.y;
            config.timerColor2 = t2.color;
            config.textScale2 = ModConfig.clampScale(t2.scale);
            config.formatMode2 = clampInt(t2.formatMode, 0, 2);
            config.precision2 = clampInt(t2.precision, 0, 3);
            config.outline2 = t2.outline;

            // Save toggles
            config.syncPearlSettings = tempSync;
            config.enableSecondPearl = tempEnableSecondPearl;

            config.adjustChatOpacity = tempChatOpacity;

            // Keep timeOnly in step with format mode 2
            config.timeOnly = (config.formatMode == 2);

            // Safety: if sync ends up ON after saving, force pearl2 style = pearl1 style
            if (config.syncPearlSettings) {
                config.syncSecondStyleToFirst();
            }

            // Written before leaving the screen, so the chat option and the screen switch below
            // see the saved values.
            config.save();

            // Apply chat opacity update only if it is ON
            if (config.adjustChatOpacity) {
                // Sets this client option to 0.0 only when the toggle is on; when it is off this
                // step is skipped and the option keeps its value.
                class_310.method_1551().field_1690.method_42550().method_41748(0.0);
            }

            class_310.method_1551().method_1507(parent);
        }).method_46434(sliderX, 0, sliderW, 20).method_46431();
        addScrollWidget(saveQuitBtn, y, 20);

        // Runs after every widget exists, so the null guards in the label code all pass and the
        // sliders show the current pearl.
        refreshWidgetsFromCurrent();
        // Widgets were built at Y 0; this moves them to their rows before the first frame.
        applyScrollPositions();
    }

    // Scroll helpers
    private int getPanelContentTop() {
        // starts below header and preview title
        return panelY + 54;
    }

    private int getPanelContentBottom() {
        // a pad before bottom edge
        return panelY + panelH - PANEL_PAD;
    }

    /**
     * With a field_22790 of 240, the panel is 220 high and the view is 230 - 64 = 166 px.
     */
    private int getPanelViewHeight() {
        return getPanelContentBottom() - getPanelContentTop();
    }

    /**
     * Continuing the example, 407 - 166 gives a maximum scroll of 241; zero when everything fits.
     */
    private float getMaxScroll() {
        return Math.max(0, contentH - getPanelViewHeight());
    }

    /**
     * Clamps the scroll, then places each widget at content top + baseY - scroll. For example,
     * with top 64, baseY 108 and scroll 40, the X slider sits at 132.
     */
    private void applyScrollPositions() {
        int top = getPanelContentTop();
        float max = getMaxScroll();

        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > max) {
            scrollY = max;
        }

        for (ScrollEntry e : scrollEntries) {
            int y = top + e.baseY - (int)scrollY;
            e.widget.method_46421(sliderX);
            e.widget.method_46419(y);
        }
    }

    /**
     * Scrolls 18 px per wheel step; a positive verticalAmount reduces scrollY and moves the rows
     * down.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scroll when mouse is over panel
        if (mouseX >= panelX && mouseX <= (panelX + panelW) &&
            mouseY >= panelY && mouseY <= (panelY + panelH)) {

            // verticalAmount is usually +/-1 per notch
            scrollY -= (float)(verticalAmount * 18.0);
            applyScrollPositions();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    // defaults helpers
    private void resetTempTimerToDefaults(TempTimer t, boolean pearl1) {
        if (pearl1) {
            t.x = ModConfig.DEFAULT_X;
            t.y = ModConfig.DEFAULT_Y;
            t.color = ModConfig.DEFAULT_TIMER_COLOR;
            t.scale = ModConfig.DEFAULT_TEXT_SCALE;
            t.formatMode = ModConfig.DEFAULT_FORMAT_MODE;
            t.precision = ModConfig.DEFAULT_PRECISION;
            t.outline = ModConfig.DEFAULT_OUTLINE;
        } else {
            t.x = ModConfig.DEFAULT_X2;
            t.y = ModConfig.DEFAULT_Y2;
            t.color = ModConfig.DEFAULT_TIMER_COLOR;
            t.scale = ModConfig.DEFAULT_TEXT_SCALE;
            t.formatMode = ModConfig.DEFAULT_FORMAT_MODE;
            t.precision = ModConfig.DEFAULT_PRECISION;
            t.outline = ModConfig.DEFAULT_OUTLINE;
        }
    }

    /**
     * Decides which pearl the position sliders, the labels and the swatch read and write.
     */
    private TempTimer current() {
        return editingIndex == 0 ? t1 : t2;
    }

    // sync helpers
    private TempTimer styleTarget() {
        // If tempSync then all style changes should affect both pearls (from pearl 1)
        return tempSync ? t1 : current();
    }

    /**
     * Copies style only; x and y stay per pearl.
     */
    private void syncSecondStyleToFirstTemp() {
        // Copy style fields from pearl 1 to pearl 2 in this session
        t2.color = t1.color;
        t2.scale = t1.scale;
        t2.formatMode = t1.formatMode;
        t2.precision = t1.precision;
        t2.outline = t1.outline;
    }

    /**
     * Called from button callbacks and drags. The xSlider check covers calls before init has built
     * the widgets.
     */
    private void refreshWidgetsFromCurrent() {
        if (xSlider == null) {
            return; // For when the widgets are not built yet
        }
        TempTimer cur = current();
        // setIntValue does not fire onChange, so refreshing cannot write one pearl's values into
        // the other.
        xSlider.setIntValue(cur.x);
        ySlider.setIntValue(cur.y);
        sizeSlider.setIntValue(Math.round(ModConfig.clampScale(cur.scale) * 100f));
        updateButtonLabels();
    }

    /**
     * Labels read current() rather than styleTarget(); under sync t2's style equals t1's, so both
     * give the same text.
     */
    private void updateButtonLabels() {
        if (editBtn != null) {
            // Safety: keep editingIndex valid
            if (!tempEnableSecondPearl) {
                // Also fixes editingIndex as a side effect, so any label refresh keeps it valid.
                editingIndex = 0;
            }

            String which = (editingIndex == 0) ? "Pearl 1" : "Pearl 2";
            editBtn.method_25355(class_2561.method_43470("Editing: " + which + (tempSync ? " (style synced)" : "")));

            // Disable editing toggle if second pearl off
            editBtn.field_22763 = tempEnableSecondPearl;
        }
        if (enableSecondBtn != null) {
            enableSecondBtn.method_25355(class_2561.method_43470(
                "Show 2nd Pearl in HUD: " + (tempEnableSecondPearl ? "ON" : "OFF")
            ));
        }
        if (syncBtn != null) {
            syncBtn.method_25355(class_2561.method_43470("Sync styles between pearls: " + (tempSync ? "ON" : "OFF")));

            // Disable sync toggle when pearl 2 is off
            syncBtn.field_22763 = tempEnableSecondPearl;
            syncBtn.field_22764 = true;
        }
        if (resetBtn != null) {
            resetBtn.method_25355(class_2561.method_43470("Reset"));
        }
        if (saveQuitBtn != null) {
            saveQuitBtn.method_25355(class_2561.method_43470("Save & Quit"));
        }
        if (colorBtn != null) {
            // The label stays fixed; the chosen color is shown by the swatch that render draws on
            // this row.
            colorBtn.method_25355(class_2561.method_43470("Timer Color"));
        }
        if (formatBtn != null) {
            formatBtn.method_25355(class_2561.method_43470("Display Mode: " + formatName(current().formatMode)));
        }
        if (precisionBtn != null) {
            precisionBtn.method_25355(class_2561.method_43470("Precision: " + current().precision + " decimals"));
        }
        if (outlineBtn != null) {
            outlineBtn.method_25355(class_2561.method_43470("Timer Outline: " + (current().outline ? "ON" : "OFF")));
        }
        if (chatOpacityBtn != null) {
            chatOpacityBtn.method_25355(class_2561.method_43470("No Chat Background: " + (tempChatOpacity ? "ON" : "OFF")));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Placed again each frame, so a scroll clamp stays correct even after contentH or the
        // panel size changes.
        applyScrollPositions();

        drawCenteredCrisp(context, this.field_22785, 18, 0xFFFFFF);

        class_2561 scrollHint = class_2561.method_43470("Scroll the left menu. Preview shows " +
            (tempEnableSecondPearl ? "both pearls." : "one pearl."));

        // The title and hint are drawn before clipping starts, so the panel clip never cuts them
        // off.
        drawCenteredCrisp(context, scrollHint, 38, 0xFFFFFF);

        // Clip the scrolling menu area
        context.method_44379(panelX, getPanelContentTop(), panelX + panelW, getPanelContentBottom());

        // Let widgets draw
        super.method_25394(context, mouseX, mouseY, delta);

        // Font line height
        int fh = 9;

        // Labels above X slider
        int moveHintY = xSlider.method_46427() - (fh * 2 + 6);

        drawLeftCrisp(context, class_2561.method_43470("Drag the preview to move the HUD"), sliderX, moveHintY, 0xFFFFFF);

        drawLeftCrisp(context, class_2561.method_43470("Or use X / Y Offset for fine tuning"), sliderX, moveHintY + fh + 2, 0xFFFFFF);

        // Label above size slider
        int styleStartY = sizeSlider.method_46427();
        // Mirrors the fh + 6 gap that init leaves before the size slider.
        int styleHeaderY = styleStartY - (fh + 6);

        drawLeftCrisp(context, class_2561.method_43470("Style (can be synced between pearls)"), sliderX, styleHeaderY, 0xFFFFFF);

        // Label above Chat Opacity
        if (chatOpacityBtn != null) {
            int chatHintY = chatOpacityBtn.method_46427() - (fh * 2 + 6);

            drawLeftCrisp(context, class_2561.method_43470("Keeps timer visible while chatting"), sliderX, chatHintY, 0xFFFFFF);

            drawLeftCrisp(context, class_2561.method_43470("Makes chat background go away"), sliderX, chatHintY + fh + 2, 0xFFFFFF);
        }

        // Value labels around sliders
        TempTimer cur = current();
        // Sliders carry an empty message, so these centred strings are their only visible value
        // text.
        drawCenteredInRectCrisp(context, class_2561.method_43470("X Offset " + cur.x), sliderX, xSlider.method_46427(), sliderW, sliderH, 0xFFFFFF);
        drawCenteredInRectCrisp(context, class_2561.method_43470("Y Offset " + cur.y), sliderX, ySlider.method_46427(), sliderW, sliderH, 0xFFFFFF);
        drawCenteredInRectCrisp(context, class_2561.method_43470("Text Size: " + Math.round(ModConfig.clampScale(cur.scale) * 100) + "%"),
            sliderX, sizeSlider.method_46427(), sliderW, sliderH, 0xFFFFFF);

        // Color swatch
        drawColorSwatch(context, colorBtn.method_46427(), cur.color);

        // Stop clipping for preview
        context.method_44380();

        renderPreview(context);
    }

    // Drag start: click inside the preview box of a pearl to start moving it
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // When inside the panel -> normal widget behavior
        if (mouseX >= panelX && mouseX <= (panelX + panelW) &&
            mouseY >= panelY && mouseY <= (panelY + panelH)) {
            // Clicks over the panel go only to widgets, and only within the clipped content area
            // so rows scrolled out of view can't be pressed; they never start a drag, even if a
            // preview box lies underneath.
            return isInContentArea(mouseY) && super.method_25402(mouseX, mouseY, button);
        }

        // Else -> allow dragging preview boxes
        if (button == 0) { // left click
            // Pearl 1 is tested first, so where the two boxes overlap, the click picks pearl 1.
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
                // Rounded start point; the drag handler subtracts positions rounded the same way.
                dragStartMouseX = (int)Math.round(mouseX);
                dragStartMouseY = (int)Math.round(mouseY);

                TempTimer t = (hit == 0) ? t1 : t2;
                dragStartX = t.x;
                dragStartY = t.y;

                // Switch editing to the pearl you clicked
                if (editingIndex != hit) {
                    editingIndex = hit;
                    refreshWidgetsFromCurrent();
                }
                return true;
            }
        }
        // Clicks outside the panel that miss the preview still go to widgets only inside the
        // content band.
        return isInContentArea(mouseY) && super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Top edge inclusive, bottom edge exclusive, matching the clip rectangle.
     */
    private boolean isInContentArea(double mouseY) {
        return mouseY >= getPanelContentTop() && mouseY < getPanelContentBottom();
    }

    // During drag: change X/Y offsets
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Continues only a left-button drag that started on a preview box; anything else goes to
        // the default handling.
        if (dragging && button == 0 && draggingPearl != -1) {

            // If second pearl got disabled mid-drag, stop dragging
            if (draggingPearl == 1 && !tempEnableSecondPearl) {
                dragging = false;
                draggingPearl = -1;
                return false;
            }

            int dx = (int)Math.round(mouseX) - dragStartMouseX;
            int dy = (int)Math.round(mouseY) - dragStartMouseY;

            TempTimer t = (draggingPearl == 0) ? t1 : t2;

            // For example, a start offset of 390 plus a 30 px move gives 420, clamped to 400.
            t.x = clampInt(dragStartX + dx, OFFSET_MIN, OFFSET_MAX);
            t.y = clampInt(dragStartY + dy, OFFSET_MIN, OFFSET_MAX);

            // The dragged pearl became the edited one at click time, so the sliders follow the
            // drag.
            refreshWidgetsFromCurrent();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any left release ends the drag and is consumed; other releases go to the default
        // handling.
        if (dragging && button == 0) {
            dragging = false;
            draggingPearl = -1;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Edges count as inside on all four sides.
     */
    private static boolean isInside(double mouseX, double mouseY, PreviewBox p) {
        return mouseX >= p.boxX1 && mouseX <= p.boxX2 &&
               mouseY >= p.boxY1 && mouseY <= p.boxY2;
    }

    /**
     * Draws a 10 px square inset 6 px from the button's right edge and centred in its 20 px
     * height, on a 1 px black border. For example, sliderX 20 and sliderW 240 give sqX1 = 244.
     * Alpha is forced opaque so any rgb shows.
     */
    private void drawColorSwatch(class_332 context, int y, int rgb) {
        int sq = 10;
        int pad = 6;
        int sqX1 = sliderX + sliderW - pad - sq;
        int sqY1 = y + (20 - sq) / 2;
        int sqX2 = sqX1 + sq;
        int sqY2 = sqY1 + sq;
        context.method_25294(sqX1 - 1, sqY1 - 1, sqX2 + 1, sqY2 + 1, 0xFF000000);
        context.method_25294(sqX1, sqY1, sqX2, sqY2, 0xFF000000 | (rgb & 0xFFFFFF));
    }

    // Preview render
    private void renderPreview(class_332 context) {
        // Render pearl 1
        PreviewBox p1 = computePreviewBox(t1);

        context.method_25294(p1.boxX1, p1.boxY1, p1.boxX2, p1.boxY2, 0xFF202020);
        context.method_49601(p1.boxX1, p1.boxY1, p1.boxX2 - p1.boxX1, p1.boxY2 - p1.boxY1, 0xFFFFFFFF);

        drawPreviewText(context, p1, t1);

        // Render pearl 2
        if (tempEnableSecondPearl) {
            PreviewBox p2 = computePreviewBox(t2);

            context.method_25294(p2.boxX1, p2.boxY1, p2.boxX2, p2.boxY2, 0xFF202020);
            context.method_49601(p2.boxX1, p2.boxY1, p2.boxX2 - p2.boxX1, p2.boxY2 - p2.boxY1, 0xFFFFFFFF);

            drawPreviewText(context, p2, t2);
        }
    }

    /**
     * Scales the drawing matrix and divides the target point by the scale, so the text lands at
     * textX, textY on screen. For example, with textX 200 and scale 2, it draws at 100, which the
     * matrix doubles back to 200. The four outline copies are 1 unit apart in scaled space, so the
     * outline grows with scale.
     */
    private void drawPreviewText(class_332 context, PreviewBox p, TempTimer t) {
        float scale = ModConfig.clampScale(t.scale);

        context.method_51448().method_22903();
        context.method_51448().method_22905(scale, scale, 1f);

        int dx = (int)(p.textX / scale);
        int dy = (int)(p.textY / scale);

        if (t.outline) {
            int outlineColor = 0x000000;
            context.method_51433(field_22793, p.text, dx - 1, dy, outlineColor, false);
            context.method_51433(field_22793, p.text, dx + 1, dy, outlineColor, false);
            context.method_51433(field_22793, p.text, dx, dy - 1, outlineColor, false);
            context.method_51433(field_22793, p.text, dx, dy + 1, outlineColor, false);
        }
        context.method_51433(field_22793, p.text, dx, dy, t.color, false);

        // Pops the matrix pushed above, so later drawing is not scaled.
        context.method_51448().method_22909();
    }

    /**
     * Builds the sample text from a fixed time of 1.23 formatted with the precision: 0 gives "1s",
     * 2 gives "1.23s", 3 gives "1.230s". The text is centred on the window width and placed 23 px
     * above the window bottom before the offsets apply. For example, width 480 and textW 100 give
     * baseTextX 190; an x of 10 gives 200, and the box spans 197 to 303.
     */
    private PreviewBox computePreviewBox(TempTimer t) {
        class_310 client = class_310.method_1551();

        String time = String.format(Locale.ROOT, "%." + clampInt(t.precision, 0, 3) + "f", 1.23) + "s";
        String pearl = (t == t2) ? " (P2)" : " (P1)";
        String previewText = switch (clampInt(t.formatMode, 0, 2)) {
            case 1 -> "ETA: " + time + pearl;
            case 2 -> time + pearl;
            default -> "Pearl will land in: " + time + pearl;
        };

        float scale = ModConfig.clampScale(t.scale);

        int rawW = field_22793.method_1727(previewText);
        int rawH = 9;
        int textW = Math.round(rawW * scale);
        // The box is sized from the scaled width and the fixed 9 px line height, so hit-testing
        // matches the scaled text.
        int textH = Math.round(rawH * scale);

        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        int baseTextX = (sw / 2) - (textW / 2);
        int baseTextY = sh - 23;

        int textX = baseTextX + t.x;
        int textY = baseTextY + t.y;

        int pad = 3;
        int boxX1 = textX - pad;
        int boxY1 = textY - pad;
        int boxX2 = textX + textW + pad;
        int boxY2 = textY + textH + pad;

        return new PreviewBox(previewText, textX, textY, boxX1, boxY1, boxX2, boxY2);
    }

    // tiny helper struct
    @Environment(EnvType.CLIENT)
    private static final class PreviewBox {
        final String text;
        final int textX, textY;
        final int boxX1, boxY1, boxX2, boxY2;

        PreviewBox(String text, int textX, int textY, int boxX1, int boxY1, int boxX2, int boxY2) {
            this.text = text;
            this.textX = textX;
            this.textY = textY;
            this.boxX1 = boxX1;
            this.boxY1 = boxY1;
            this.boxX2 = boxX2;
            this.boxY2 = boxY2;
        }
    }

    // Helpers
    private static String formatName(int mode) {
        return switch (clampInt(mode, 0, 2)) {
            case 1 -> "Short";
            case 2 -> "Time Only";
            default -> "Full";
        };
    }

    /**
     * Compares only the low 24 bits. An unmatched color leaves idx at 0, so the result is the
     * second preset, and the last preset wraps back to the first.
     */
    private static int nextPresetColor(int rgb) {
        int raw = rgb & 0xFFFFFF;
        int idx = 0;

        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == raw) {
                idx = i;
                break;
            }
        }

        idx = (idx + 1) % PRESET_COLORS.length;
        return PRESET_COLORS[idx];
    }

    /**
     * Returns the preset name for a matching color, otherwise six uppercase hex digits after "#".
     */
    private static String presetName(int rgb) {
        int raw = rgb & 0xFFFFFF;

        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if ((PRESET_COLORS[i] & 0xFFFFFF) == raw) {
                return PRESET_NAMES[i];
            }
        }
        return String.format(Locale.ROOT, "#%06X", raw);
    }

    /**
     * Assumes min <= max; the result is then always inside that range.
     */
    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private void drawLeftCrisp(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(field_22793, text, x, y, color, false);
    }

    /**
     * Centres the text on field_22789 using its measured width.
     */
    private void drawCenteredCrisp(class_332 context, class_2561 text, int y, int color) {
        int w = field_22793.method_27525(text);
        int x = (this.field_22789 / 2) - (w / 2);
        context.method_51439(field_22793, text, x, y, color, false);
    }

    private void drawCenteredInRectCrisp(class_332 context, class_2561 text, int x, int y, int w, int h, int color) {
        int tw = field_22793.method_27525(text);
        int tx = x + (w / 2) - (tw / 2);
        // 9 / 2 is integer 4, so in a 20 px row the text sits 6 px below the row top.
        int ty = y + (h / 2) - (9 / 2);
        context.method_51439(field_22793, text, tx, ty, color, false);
    }

    /**
     * Empty override, so no background is drawn behind the panel or preview.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No vanilla background
    }

    public void method_52752(class_332 context) {
        // No vanilla background
    }

    // Custom slider (Int values)
    @Environment(EnvType.CLIENT)
    private static class IntSlider extends class_357 {
        private final int min;
        private final int max;
        private int intValue;
        private final IntConsumer onChange;

        IntSlider(int x, int y, int width, int height, int min, int max,
                  int initialValue, IntConsumer onChange) {
            super(x, y, width, height,
                class_2561.method_43473(),
                toDouble(min, max, initialValue));
            this.min = min;
            this.max = max;
            // Stored clamped, matching the clamped start position passed to the superclass.
            this.intValue = clamp(initialValue, min, max);
            this.onChange = onChange;
            // The message stays empty; the screen draws the value text itself.
            method_25346();
        }

        /**
         * For example, min -400, max 400 and value 0 give 0.5.
         */
        static double toDouble(int min, int max, int value) {
            value = clamp(value, min, max);
            return (double)(value - min) / (double)(max - min);
        }

        /**
         * Clamps to 0..1 and rounds; 0.5 in 50..200 gives 125.
         */
        static int fromDouble(int min, int max, double v) {
            v = Math.max(0.0, Math.min(1.0, v));
            return (int)Math.round(min + (max - min) * v);
        }

        static int clamp(int v, int min, int max) {
            return Math.max(min, Math.min(max, v));
        }

        protected void method_25346() {
            method_25355(class_2561.method_43473());
        }

        /**
         * Fires the callback only on a change of whole value, so movement within one integer step
         * writes nothing.
         */
        protected void method_25344() {
            int newVal = fromDouble(min, max, field_22753);
            if (newVal != intValue) {
                intValue = newVal;
                onChange.accept(intValue);
            }
        }

        /**
         * Writes field_22753 directly without calling method_25344, so a programmatic update never
         * calls back into the screen.
         */
        public void setIntValue(int v) {
            this.intValue = clamp(v, min, max);
            this.field_22753 = toDouble(min, max, intValue);
            method_25346();
        }
    }
}
