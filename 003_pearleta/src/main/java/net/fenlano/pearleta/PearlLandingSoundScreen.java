/*
 * Edits the landing-sound settings on a working copy held in fields; the constructor takes the
 * starting values from the shared config. Every frame, extractRenderState calls applySettings, so
 * the shared config follows the edits live while the screen is open. Saving writes to disk and
 * sets saved. Discarding, or pressing Escape, calls restoreOriginal, which writes the snapshot
 * back unless a save already happened. The widgets sit in a scrolling list: addRow records each
 * row's offset, layoutRows places the rows by scrollOffset, rendering is clipped to the viewport,
 * and clicks outside the viewport are ignored.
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

public final class PearlLandingSoundScreen extends Screen {
    /**
     * The index into this array is the value stored as landingSoundType, and its length bounds
     * that value everywhere.
     */
    private static final String[] SOUND_NAMES = {"Experience Orb Pickup", "Note Block Pling", "Amethyst Block Chime", "Bell", "UI Button Click", "Enderman Teleport", "Level Up"};

    private final Screen parentScreen;
    private final PearlEtaConfig settings;
    /**
     * The original* fields are kept unclamped, so a discard writes back exactly what the config
     * held before.
     */
    private final boolean originalEnabled;
    private final int originalTimingMode;
    private final float originalCustomSeconds;
    private final float originalVolume;
    private final int originalSoundType;
    /**
     * Set once the settings are saved; after that, restoreOriginal leaves the saved values alone.
     */
    private boolean saved;
    private boolean enabled;
    private int timingMode;
    private float customSeconds;
    private float volume;
    private int soundType;
    private Button enableButton;
    private Button timingButton;
    private IntRangeSlider customTimingSlider;
    private IntRangeSlider volumeSlider;
    private Button soundButton;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentWidth;
    /**
     * Pixels scrolled down from the top of the content; layoutRows keeps it between 0 and
     * maxScroll().
     */
    private float scrollOffset;
    /**
     * Bottom edge of the last row, measured from the top of the content; it drives maxScroll().
     */
    private int contentBottom;
    private final List<ScrollRow> scrollRows = new ArrayList<>();

    public PearlLandingSoundScreen(Screen parentScreen, PearlEtaConfig settings) {
        super(Component.literal("Pearl Landing Sound"));
        this.parentScreen = parentScreen;
        this.settings = settings;
        this.originalEnabled = settings.landingSoundEnabled;
        this.originalTimingMode = settings.landingSoundTimingMode;
        this.originalCustomSeconds = settings.landingSoundCustomSeconds;
        this.originalVolume = settings.landingSoundVolume;
        this.originalSoundType = settings.landingSoundType;
        this.enabled = settings.landingSoundEnabled;
        // The working copy is clamped so the buttons and sliders always start in range.
        this.timingMode = clamp(settings.landingSoundTimingMode, 0, 3);
        this.customSeconds = PearlEtaConfig.clampCustomSeconds(settings.landingSoundCustomSeconds);
        this.volume = PearlEtaConfig.clampVolume(settings.landingSoundVolume);
        this.soundType = clamp(settings.landingSoundType, 0, SOUND_NAMES.length - 1);
    }

    @Override
    protected void init() {
        // Panel width follows the window minus 40 but stays between 220 and 320. For example,
        // width 300 gives 260 and width 500 gives 320.
        this.panelWidth = Math.min(320, Math.max(220, this.width - 40));
        this.panelHeight = this.height - 20;
        this.panelLeft = (this.width - panelWidth) / 2;
        this.panelTop = 10;
        this.contentX = panelLeft + 10;
        this.contentWidth = panelWidth - 20;
        // Each time init runs, it rebuilds the rows and starts scrolled to the top. The widgets
        // read their values from the working fields, so edits made before a rebuild are kept.
        this.scrollOffset = 0;
        this.contentBottom = 0;
        this.scrollRows.clear();

        int y = 0;
        this.enableButton = Button.builder(Component.empty(), button -> {
            enabled = !enabled;
            refreshLabels();
        }).bounds(contentX, 0, contentWidth, 20).build();
        addRow(enableButton, y, 20);
        // The larger steps (34, 38) leave wider spaces between groups of rows. The offsets work
        // out to 0, 34, 60, 94, 120, 146, 184, 210, 236 and 262, so contentBottom ends at 282.
        y += 34;

        this.timingButton = Button.builder(Component.empty(), button -> {
            // Cycles through modes 0 to 3; mode 3 is Custom, which enables the slider.
            timingMode = (timingMode + 1) % 4;
            refreshLabels();
        }).bounds(contentX, 0, contentWidth, 20).build();
        addRow(timingButton, y, 20);
        y += 26;

        // Works in tenths of a second, 1 to 100, which is 0.1 to 10.0 seconds. For example, 1.5 s
        // becomes 15 on the slider, and moving it to 23 sets customSeconds to 2.3.
        this.customTimingSlider = new IntRangeSlider(contentX, 0, contentWidth, 20, 1, 100, Math.round(customSeconds * 10.0F), value -> String.format(Locale.ROOT, "Custom Timing: %.1f seconds", value / 10.0F), value -> customSeconds = value / 10.0F);
        addRow(customTimingSlider, y, 20);
        y += 34;

        // Works in whole percent; for example, 0.75 shows as 75 and 40 sets the volume to 0.4.
        this.volumeSlider = new IntRangeSlider(contentX, 0, contentWidth, 20, 0, 100, Math.round(volume * 100.0F), value -> "Volume: " + value + "%", value -> volume = value / 100.0F);
        addRow(volumeSlider, y, 20);
        y += 26;

        this.soundButton = Button.builder(Component.empty(), button -> {
            soundType = (soundType + 1) % SOUND_NAMES.length;
            refreshLabels();
        }).bounds(contentX, 0, contentWidth, 20).build();
        addRow(soundButton, y, 20);
        y += 26;

        addRow(Button.builder(Component.literal("Test Selected Sound"), button -> {
            // Writes the working values into the shared settings first, so the test plays with
            // what is on screen now, even though nothing has been saved.
            applySettings();
            PearlEtaClient.playLandingSound();
        }).bounds(contentX, 0, contentWidth, 20).build(), y, 20);
        y += 38;

        addRow(Button.builder(Component.literal("Reset Pearl Landing Sound Settings"), button -> {
            enabled = false;
            timingMode = 1;
            customSeconds = 1.5F;
            volume = 1.0F;
            soundType = 0;
            // The sliders keep their own values, so they must be set explicitly. setValue does not
            // run onChange, which is why the fields are assigned first.
            customTimingSlider.setValue(Math.round(customSeconds * 10.0F));
            volumeSlider.setValue(Math.round(volume * 100.0F));
            refreshLabels();
        }).bounds(contentX, 0, contentWidth, 20).build(), y, 20);
        y += 26;

        addRow(Button.builder(Component.literal("Save & Back"), button -> saveAndBack()).bounds(contentX, 0, contentWidth, 20).build(), y, 20);
        y += 26;

        addRow(Button.builder(Component.literal("Save & Quit"), button -> saveAndQuit()).bounds(contentX, 0, contentWidth, 20).build(), y, 20);
        y += 26;

        addRow(Button.builder(Component.literal("Back (Discard Unsaved Changes)"), button -> {
            restoreOriginal();
            Minecraft.getInstance().gui.setScreen(parentScreen);
        }).bounds(contentX, 0, contentWidth, 20).build(), y, 20);

        refreshLabels();
        layoutRows();
    }

    /**
     * Copies the working values into the shared config, clamping each one so out-of-range values
     * never reach it.
     */
    private void applySettings() {
        settings.landingSoundEnabled = enabled;
        settings.landingSoundTimingMode = clamp(timingMode, 0, 3);
        settings.landingSoundCustomSeconds = PearlEtaConfig.clampCustomSeconds(customSeconds);
        settings.landingSoundVolume = PearlEtaConfig.clampVolume(volume);
        settings.landingSoundType = clamp(soundType, 0, SOUND_NAMES.length - 1);
    }

    private void restoreOriginal() {
        if (this.saved) {
            return;
        }
        settings.landingSoundEnabled = originalEnabled;
        settings.landingSoundTimingMode = originalTimingMode;
        settings.landingSoundCustomSeconds = originalCustomSeconds;
        settings.landingSoundVolume = originalVolume;
        settings.landingSoundType = originalSoundType;
    }

    private void saveSettings() {
        applySettings();
        settings.save();
        this.saved = true;
        PearlEtaClient.onSettingsSaved();
    }

    private void saveAndBack() {
        saveSettings();
        Minecraft.getInstance().gui.setScreen(parentScreen);
    }

    private void saveAndQuit() {
        saveSettings();
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Override
    public void onClose() {
        restoreOriginal();
        Minecraft.getInstance().gui.setScreen(parentScreen);
    }

    /**
     * The null checks let this run before init has created the widgets.
     */
    private void refreshLabels() {
        if (enableButton != null) {
            enableButton.setMessage(Component.literal("Enable Landing Sound: " + (enabled ? "ON" : "OFF")));
        }
        if (timingButton != null) {
            timingButton.setMessage(Component.literal("Notification Timing: " + timingLabel(timingMode)));
        }
        if (customTimingSlider != null) {
            // The custom slider is greyed out unless timing mode 3 (Custom) is selected.
            customTimingSlider.active = timingMode == 3;
        }
        if (soundButton != null) {
            soundButton.setMessage(Component.literal("Sound: " + SOUND_NAMES[clamp(soundType, 0, SOUND_NAMES.length - 1)]));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        // Runs every frame, so the shared config matches the on-screen choices while the screen is
        // open, even if nothing is saved.
        applySettings();

        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        // Runs each frame to re-clamp the scroll offset and position the widgets before they are
        // drawn.
        this.layoutRows();
        drawCentered(graphics, title, 18, 0xffffffff);
        drawCentered(graphics, Component.literal("Plays once before your Ender Pearl lands or hits an entity"), 36, 0xffffffff);
        // Clips widget drawing to the viewport, so rows scrolled above or below it are hidden. The
        // title and subtitle are drawn before this, so they are not clipped.
        graphics.enableScissor(panelLeft, viewportTop(), panelLeft + panelWidth, viewportBottom());
        super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
        graphics.disableScissor();
    }

    /**
     * Left empty so no default background is drawn; the translucent fill in extractRenderState
     * serves as the backdrop.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {

    }

    @Override
    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {

    }

    private static String timingLabel(int mode) {
        // Mode 1, like any value that clamping turns into 1, falls through to the default label.
        return switch (clamp(mode, 0, 3)) {
            case 0 -> "0.5 seconds before impact";
            case 2 -> "2 seconds before impact";
            case 3 -> "Custom";
            default -> "1 second before impact";
        };
    }

    private void addRow(AbstractWidget widget, int y, int height) {
        this.addRenderableWidget(widget);
        this.scrollRows.add(new ScrollRow(widget, y, height));
        this.contentBottom = Math.max(contentBottom, y + height);
    }

    private int viewportTop() {
        return panelTop + 48;
    }

    private int viewportBottom() {
        return panelTop + panelHeight - 10;
    }

    private int viewportHeight() {
        return viewportBottom() - viewportTop();
    }

    /**
     * With a window height of 240, the viewport is (10+220-10) - 58 = 162 pixels, so the maximum
     * scroll is 282 - 162 = 120.
     */
    private float maxScroll() {
        return Math.max(0, contentBottom - viewportHeight());
    }

    private void layoutRows() {
        this.scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        int viewTop = viewportTop();
        for (ScrollRow row : scrollRows) {
            row.widget.setX(contentX);
            row.widget.setY(viewTop + row.baseY - (int) scrollOffset);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling outside the panel gets the default handling.
        if (mouseX < panelLeft || mouseX > panelLeft + panelWidth || mouseY < panelTop || mouseY > panelTop + panelHeight) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Each wheel step moves 18 pixels; scrolling up (positive) lowers the offset. layoutRows
        // then clamps the result.
        this.scrollOffset -= (float) (verticalAmount * 18.0D);
        this.layoutRows();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks above or below the viewport are refused, so widgets clipped out of view cannot be
        // pressed.
        if (event.y() < viewportTop() || event.y() >= viewportBottom()) {
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawCentered(GuiGraphicsExtractor graphics, Component text, int y, int color) {
        graphics.text(this.font, text, (this.width - this.font.width(text)) / 2, y, color, false);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * baseY is the row's offset from the top of the scrolling content, before the scroll offset is
     * taken away.
     */
    private record ScrollRow(AbstractWidget widget, int baseY, int height) {
    }

    /**
     * A slider over an integer range, built on the inherited value field, which is a fraction from
     * 0 to 1. The formatter builds the label and onChange reports new integers.
     */
    private static final class IntRangeSlider extends AbstractSliderButton {
        private final int minValue;
        private final int maxValue;
        private int currentValue;
        private final IntFunction<String> formatter;
        private final IntConsumer onChange;

        IntRangeSlider(int x, int y, int width, int height, int minValue, int maxValue, int initialValue, IntFunction<String> formatter, IntConsumer onChange) {
            // The starting fraction comes from the integer value, which is clamped into range
            // first.
            super(x, y, width, height, Component.empty(), toFraction(minValue, maxValue, initialValue));
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.currentValue = clamp(initialValue, minValue, maxValue);
            this.formatter = formatter;
            this.onChange = onChange;
            // Called after the fields are set, because the label needs the formatter and
            // currentValue.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(formatter.apply(currentValue)));
        }

        @Override
        protected void applyValue() {
            int newValue = fromFraction(minValue, maxValue, this.value);
            // onChange fires only when the rounded integer changes, so dragging within one step
            // does not report again.
            if (newValue != currentValue) {
                currentValue = newValue;
                onChange.accept(newValue);
            }
            updateMessage();
        }

        void setValue(int value) {
            currentValue = clamp(value, minValue, maxValue);
            this.value = toFraction(minValue, maxValue, currentValue);
            updateMessage();
        }

        private static double toFraction(int minValue, int maxValue, int value) {
            // For volume (0 to 100), a value of 75 gives 0.75. For custom timing (1 to 100), 15
            // gives 14/99, about 0.141.
            return (double) (clamp(value, minValue, maxValue) - minValue) / (maxValue - minValue);
        }

        private static int fromFraction(int minValue, int maxValue, double value) {
            // The fraction is clamped to 0 to 1, then scaled and rounded to the nearest step. For
            // example, 0.141 on the range 1 to 100 gives 1 + 99 × 0.141 ≈ 15.
            return (int) Math.round(minValue + (maxValue - minValue) * Math.max(0.0, Math.min(1.0, value)));
        }
    }
}
