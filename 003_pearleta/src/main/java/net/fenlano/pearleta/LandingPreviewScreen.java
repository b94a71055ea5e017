package net.fenlano.pearleta;

import static net.fenlano.pearleta.AboveThrownPearlsScreen.clamp;
import static net.fenlano.pearleta.AboveThrownPearlsScreen.colorName;
import static net.fenlano.pearleta.AboveThrownPearlsScreen.colors;
import static net.fenlano.pearleta.AboveThrownPearlsScreen.nextColor;
import static net.fenlano.pearleta.AboveThrownPearlsScreen.opaqueArgb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.fenlano.pearleta.AboveThrownPearlsScreen.ScaleSlider;

/**
 * Settings screen for the landing preview: the label, and optionally the movement arrow, drawn
 * where each thrown pearl will land. Each frame, applyChanges writes the working copy into config
 * so the preview in the world follows the edits. The snapshot taken in the constructor is put back
 * on Back or close unless Save ran first.
 */
public final class LandingPreviewScreen extends Screen {
    private final Screen previousScreen;
    private final PearlEtaConfig config;

    /**
     * Only the landingPreview* fields of these two are used. original holds them raw as found at
     * construction; working holds the edits, and Reset runs resetLandingPreviewDefaults on it.
     */
    private final PearlEtaConfig original = new PearlEtaConfig();
    private final PearlEtaConfig working = new PearlEtaConfig();

    /**
     * Set only by saveSettings; once true, restoreOriginal does nothing, so leaving after a save
     * keeps the saved values.
     */
    private boolean saved;

    private ScaleSlider textScaleSlider;
    private ScaleSlider arrowScaleSlider;
    private Button enabledButton;
    private Button colorButton;
    private Button ownerColorButton;
    private Button precisionButton;
    private Button formatButton;
    private Button showOrderButton;
    private Button showOwnerButton;
    private Button outlineButton;
    private Button hideOwnerButton;
    private Button arrowButton;
    private Button arrowColorButton;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentWidth;
    private float scrollOffset;
    private int contentHeight;

    /**
     * baseY is the offset from the top of the scroll content; layoutWidgets turns it into a screen Y.
     */
    private record WidgetEntry(AbstractWidget widget, int baseY) {
    }

    private final List<WidgetEntry> widgetEntries = new ArrayList<>();

    public LandingPreviewScreen(Screen previousScreen, PearlEtaConfig config) {
        super(Component.literal("Landing Preview"));
        this.previousScreen = previousScreen;
        this.config = config;

        copyLandingPreview(config, original);
        copyLandingPreview(config, working);
        // Only the working copy is clamped, so the buttons and sliders start from a valid value.
        working.landingPreviewTextScale = PearlEtaConfig.clampPreviewTextScale(working.landingPreviewTextScale);
        working.landingPreviewArrowScale = PearlEtaConfig.clampArrowScale(working.landingPreviewArrowScale);
        working.landingPreviewPrecision = clamp(working.landingPreviewPrecision, 0, 3);
        working.landingPreviewFormatMode = clamp(working.landingPreviewFormatMode, 0, 2);
        working.landingPreviewOwnerColorMode = clamp(working.landingPreviewOwnerColorMode, 0, 2);
        working.landingPreviewColor &= 0xFFFFFF;
        working.landingPreviewOwnerColor &= 0xFFFFFF;
        working.landingPreviewArrowColor &= 0xFFFFFF;
    }

    @Override
    protected void init() {
        panelX = 10;
        panelY = 10;
        // Same panel as the other settings screens: 150 narrower than the screen, within 200..270.
        panelWidth = Math.min(270, Math.max(200, width - 150));
        panelHeight = height - 20;
        contentX = panelX + 10;
        contentWidth = panelWidth - 20;
        // init runs again on resize, so scroll and entries start over.
        scrollOffset = 0.0F;
        contentHeight = 0;
        widgetEntries.clear();

        int y = 0;
        enabledButton = addScrollableWidget(settingButton(() -> working.landingPreviewEnabled = !working.landingPreviewEnabled), y);
        // The larger gaps leave room for the group labels drawn above the next row.
        y += 38;

        textScaleSlider = addScrollableWidget(new ScaleSlider(contentX, 0, contentWidth, 20, 50, 200,
            Math.round(working.landingPreviewTextScale * 100.0F), value -> "Text Size: " + value + "%", value -> working.landingPreviewTextScale = value / 100.0F), y);
        y += 30;
        colorButton = addScrollableWidget(settingButton(() -> working.landingPreviewColor = nextColor(working.landingPreviewColor)), y);
        y += 26;
        ownerColorButton = addScrollableWidget(settingButton(this::cycleOwnerColor), y);
        y += 26;
        precisionButton = addScrollableWidget(settingButton(() -> working.landingPreviewPrecision = (working.landingPreviewPrecision + 1) % 4), y);
        y += 26;
        formatButton = addScrollableWidget(settingButton(() -> working.landingPreviewFormatMode = (working.landingPreviewFormatMode + 1) % 3), y);
        y += 26;
        showOrderButton = addScrollableWidget(settingButton(() -> working.landingPreviewShowOrder = !working.landingPreviewShowOrder), y);
        y += 26;
        showOwnerButton = addScrollableWidget(settingButton(() -> working.landingPreviewShowOwner = !working.landingPreviewShowOwner), y);
        y += 26;
        outlineButton = addScrollableWidget(settingButton(() -> working.landingPreviewOutline = !working.landingPreviewOutline), y);
        y += 26;
        hideOwnerButton = addScrollableWidget(settingButton(() -> working.landingPreviewHideOwnerWhenInvisible = !working.landingPreviewHideOwnerWhenInvisible), y);
        y += 38;

        arrowButton = addScrollableWidget(settingButton(() -> working.landingPreviewMovementArrow = !working.landingPreviewMovementArrow), y);
        y += 26;
        arrowColorButton = addScrollableWidget(settingButton(() -> working.landingPreviewArrowColor = nextColor(working.landingPreviewArrowColor)), y);
        y += 26;
        arrowScaleSlider = addScrollableWidget(new ScaleSlider(contentX, 0, contentWidth, 20, 50, 200,
            Math.round(working.landingPreviewArrowScale * 100.0F), value -> "Arrow Size: " + value + "%", value -> working.landingPreviewArrowScale = value / 100.0F), y);
        y += 38;

        addScrollableWidget(Button.builder(Component.literal("Reset Landing Preview Settings"), button -> {
            // Only the working copy changes here; nothing is written to disk until a save.
            working.resetLandingPreviewDefaults();
            refreshAll();
        }).bounds(contentX, 0, contentWidth, 20).build(), y);
        y += 26;
        addScrollableWidget(Button.builder(Component.literal("Save & Back"), button -> saveAndBack())
            .bounds(contentX, 0, contentWidth, 20).build(), y);
        y += 26;
        addScrollableWidget(Button.builder(Component.literal("Save & Quit"), button -> saveAndQuit())
            .bounds(contentX, 0, contentWidth, 20).build(), y);
        y += 26;
        addScrollableWidget(Button.builder(Component.literal("Back (Discard Unsaved Changes)"), button -> {
            // Undo live edits before leaving.
            restoreOriginal();
            Minecraft.getInstance().gui.setScreen(previousScreen);
        }).bounds(contentX, 0, contentWidth, 20).build(), y);

        // Runs after every widget exists, so every label is filled.
        refreshAll();
        layoutWidgets();
    }

    /**
     * A button built with an empty label that runs the change and then refreshes every label.
     */
    private Button settingButton(Runnable change) {
        return Button.builder(Component.empty(), button -> {
            change.run();
            updateButtonLabels();
        }).bounds(contentX, 0, contentWidth, 20).build();
    }

    /**
     * Copies the fourteen landingPreview* fields as they are, without clamping.
     */
    private static void copyLandingPreview(PearlEtaConfig from, PearlEtaConfig to) {
        to.landingPreviewEnabled = from.landingPreviewEnabled;
        to.landingPreviewMovementArrow = from.landingPreviewMovementArrow;
        to.landingPreviewArrowColor = from.landingPreviewArrowColor;
        to.landingPreviewArrowScale = from.landingPreviewArrowScale;
        to.landingPreviewShowOrder = from.landingPreviewShowOrder;
        to.landingPreviewColor = from.landingPreviewColor;
        to.landingPreviewTextScale = from.landingPreviewTextScale;
        to.landingPreviewPrecision = from.landingPreviewPrecision;
        to.landingPreviewFormatMode = from.landingPreviewFormatMode;
        to.landingPreviewOutline = from.landingPreviewOutline;
        to.landingPreviewShowOwner = from.landingPreviewShowOwner;
        to.landingPreviewHideOwnerWhenInvisible = from.landingPreviewHideOwnerWhenInvisible;
        to.landingPreviewOwnerColorMode = from.landingPreviewOwnerColorMode;
        to.landingPreviewOwnerColor = from.landingPreviewOwnerColor;
    }

    private void applyChanges() {
        copyLandingPreview(working, config);
    }

    /**
     * Does nothing after a save. Otherwise puts the snapshot back and tells the client.
     */
    private void restoreOriginal() {
        if (saved) {
            return;
        }
        copyLandingPreview(original, config);
        PearlEtaClient.refreshSettings();
    }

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
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Override
    public void onClose() {
        restoreOriginal();
        Minecraft.getInstance().gui.setScreen(previousScreen);
    }

    /**
     * The sliders keep their own position, so after a Reset they are moved without calling their
     * onChange.
     */
    private void refreshAll() {
        textScaleSlider.setStep(Math.round(working.landingPreviewTextScale * 100.0F));
        arrowScaleSlider.setStep(Math.round(working.landingPreviewArrowScale * 100.0F));
        updateButtonLabels();
    }

    private void updateButtonLabels() {
        enabledButton.setMessage(Component.literal("Show Landing Preview: " + onOff(working.landingPreviewEnabled)));
        colorButton.setMessage(Component.literal("Text Color: " + colorName(working.landingPreviewColor)));
        // Custom mode shows the chosen color; the other modes show the mode name.
        String ownerLabel = working.landingPreviewOwnerColorMode == 2
            ? colorName(working.landingPreviewOwnerColor)
            : ownerColorModeName(working.landingPreviewOwnerColorMode);
        ownerColorButton.setMessage(Component.literal("Thrower Name Color: " + ownerLabel));
        precisionButton.setMessage(Component.literal("Precision: " + working.landingPreviewPrecision + " decimals"));
        formatButton.setMessage(Component.literal("Timer Text Mode: " + PearlEtaConfig.formatModeLabel(working.landingPreviewFormatMode)));
        showOrderButton.setMessage(Component.literal("Show Landing Order: " + onOff(working.landingPreviewShowOrder)));
        showOwnerButton.setMessage(Component.literal("Show Thrower's Username: " + onOff(working.landingPreviewShowOwner)));
        outlineButton.setMessage(Component.literal("Text Outline: " + onOff(working.landingPreviewOutline)));
        hideOwnerButton.setMessage(Component.literal("Hide Thrower Name When Invisible: " + onOff(working.landingPreviewHideOwnerWhenInvisible)));
        arrowButton.setMessage(Component.literal("Movement Arrow: " + onOff(working.landingPreviewMovementArrow)));
        arrowColorButton.setMessage(Component.literal("Arrow Color: " + colorName(working.landingPreviewArrowColor)));

        // The owner options only apply while the owner is shown, so they are greyed out otherwise.
        ownerColorButton.active = working.landingPreviewShowOwner;
        hideOwnerButton.active = working.landingPreviewShowOwner;
    }

    private static String onOff(boolean on) {
        return on ? "ON" : "OFF";
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractTransparentBackground(GuiGraphicsExtractor guiGraphics) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Writes the working copy into config every frame while the screen is open.
        applyChanges();

        guiGraphics.fill(0, 0, width, height, 0x01000000);
        layoutWidgets();

        drawCentered(guiGraphics, title, width / 2, 18, 0xFFFFFF);
        drawCentered(guiGraphics, Component.literal("Settings for the label shown where each thrown Ender Pearl will land"), width / 2, 38, 0xFFFFFF);

        // Clips the scrolling widgets, the group labels and the swatches to the viewport.
        guiGraphics.enableScissor(panelX, contentTop(), panelX + panelWidth, viewportBottom());
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.text(font, Component.literal("Style"), contentX, textScaleSlider.getY() - font.lineHeight - 6, 0xFFFFFFFF, false);
        guiGraphics.text(font, Component.literal("Arrow"), contentX, arrowButton.getY() - font.lineHeight - 6, 0xFFFFFFFF, false);

        drawColorSwatch(guiGraphics, colorButton.getY(), working.landingPreviewColor);
        drawColorSwatch(guiGraphics, ownerColorButton.getY(), effectiveOwnerColor());
        drawColorSwatch(guiGraphics, arrowColorButton.getY(), working.landingPreviewArrowColor);

        guiGraphics.disableScissor();

        // Drawn after the scissor is released, since the preview box lies right of the panel.
        drawPreview(guiGraphics);
    }

    private void drawPreview(GuiGraphicsExtractor guiGraphics) {
        // Same box as the other settings screens, kept at least 1 px wide and tall.
        int boxLeft = Math.min(panelX + panelWidth + 8, Math.max(8, width - 9));
        int boxRight = Math.max(boxLeft + 1, width - 8);
        int boxTop = Math.min(58, Math.max(0, height - 2));
        int boxBottom = Math.max(boxTop + 1, height - 8);
        int boxWidth = boxRight - boxLeft;
        int centerX = boxLeft + boxWidth / 2;

        guiGraphics.enableScissor(boxLeft, boxTop, boxRight, boxBottom);
        drawCentered(guiGraphics, Component.literal("Live Landing Preview"), centerX, 72, 0xFFFFFF);

        // The ground and the landing mark; the label sits above the mark as it does in the world.
        int markY = clamp(height / 2 + 28, boxTop + 62, Math.max(boxTop + 62, boxBottom - 20));
        guiGraphics.fill(boxLeft + 4, markY + 7, boxRight - 4, markY + 8, 0xFF555555);
        guiGraphics.fill(centerX - 3, markY + 1, centerX + 4, markY + 7, 0xFF153C3C);

        if (!working.landingPreviewEnabled) {
            drawCentered(guiGraphics, Component.literal("Landing Preview is disabled"), centerX, markY - 44, 0xFF5555);
            guiGraphics.disableScissor();
            return;
        }

        Component label = previewLabel();
        // The label keeps its set size unless the box is too narrow for it.
        int labelWidth = Math.max(1, font.width(label));
        float scale = Math.max(0.01F, Math.min(working.landingPreviewTextScale, (float) Math.max(1, boxWidth - 12) / labelWidth));
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(centerX, markY - 6 - font.lineHeight * scale);
        guiGraphics.pose().scale(scale, scale);
        // The outline goes first so the colored text is drawn over it.
        if (working.landingPreviewOutline) {
            TextRenderer.renderOutline(guiGraphics, font, label, -labelWidth / 2, 0, 0xFFFFFFFF);
        }
        guiGraphics.text(font, label, -labelWidth / 2, 0, opaqueArgb(working.landingPreviewColor), false);
        guiGraphics.pose().popMatrix();

        if (working.landingPreviewMovementArrow) {
            drawArrow(guiGraphics, centerX, markY + 16, working.landingPreviewArrowScale, opaqueArgb(working.landingPreviewArrowColor));
        }
        guiGraphics.disableScissor();
    }

    /**
     * Sample label for a pearl landing first, thrown by ExamplePlayer, 1.23 s before impact: the
     * order, the owner in its own color and the timer in the chosen mode and precision.
     */
    private Component previewLabel() {
        String timer = String.format(Locale.ROOT, "%." + working.landingPreviewPrecision + "f", 1.23) + "s";
        MutableComponent label = Component.empty();
        if (working.landingPreviewShowOrder) {
            label.append(colored("1. ", working.landingPreviewColor));
        }
        if (working.landingPreviewShowOwner) {
            label.append(colored("ExamplePlayer", effectiveOwnerColor()));
            label.append(colored(" | ", working.landingPreviewColor));
        }
        return label.append(colored(PearlEtaConfig.formatEtaLabel(timer, working.landingPreviewFormatMode), working.landingPreviewColor));
    }

    private static MutableComponent colored(String text, int color) {
        return Component.literal(text).withStyle(style -> style.withColor(TextColor.fromRgb(color & 0xFFFFFF)));
    }

    /**
     * A flat arrow pointing right, 40 px long at 100%: a shaft and a head built from one-pixel
     * columns that narrow towards the tip.
     */
    private static void drawArrow(GuiGraphicsExtractor guiGraphics, int centerX, int y, float scale, int color) {
        int half = Math.round(20 * scale);
        int shaft = Math.max(1, Math.round(2 * scale));
        int head = Math.max(2, Math.round(8 * scale));
        guiGraphics.fill(centerX - half, y - shaft, centerX + half - head, y + shaft, color);
        for (int i = 0; i < head; i++) {
            int reach = head - i;
            guiGraphics.fill(centerX + half - head + i, y - reach, centerX + half - head + i + 1, y + reach, color);
        }
    }

    /**
     * Registers the widget and grows contentHeight to the lowest widget bottom.
     */
    private <T extends AbstractWidget> T addScrollableWidget(T widget, int baseY) {
        T result = addRenderableWidget(widget);
        widgetEntries.add(new WidgetEntry(result, baseY));
        contentHeight = Math.max(contentHeight, baseY + 20);
        return result;
    }

    private int contentTop() {
        return panelY + 54;
    }

    private int viewportBottom() {
        return panelY + panelHeight - 10;
    }

    /**
     * Zero when all content fits in the viewport.
     */
    private float maxScroll() {
        return Math.max(0.0F, contentHeight - (viewportBottom() - contentTop()));
    }

    private void layoutWidgets() {
        scrollOffset = Math.max(0.0F, Math.min(maxScroll(), scrollOffset));
        for (WidgetEntry entry : widgetEntries) {
            entry.widget.setX(contentX);
            entry.widget.setY(contentTop() + entry.baseY - (int) scrollOffset);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolls only while the cursor is over the panel, 18 px per wheel unit; wheel up moves
        // toward the top.
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= panelY && mouseY <= panelY + panelHeight) {
            scrollOffset -= (float) (verticalAmount * 18.0);
            layoutWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks outside the visible list are dropped, so rows scrolled under the header or below
        // the list can't be pressed while clipped.
        if (event.y() < contentTop() || event.y() >= viewportBottom()) {
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * 10 px square with a 1 px black frame at the button's right end.
     */
    private void drawColorSwatch(GuiGraphicsExtractor guiGraphics, int y, int color) {
        int x = contentX + contentWidth - 16;
        guiGraphics.fill(x - 1, y + 4, x + 11, y + 16, 0xFF000000);
        guiGraphics.fill(x, y + 5, x + 10, y + 15, 0xFF000000 | (color & 0xFFFFFF));
    }

    private void drawCentered(GuiGraphicsExtractor guiGraphics, Component text, int centerX, int y, int color) {
        guiGraphics.text(font, text, centerX - font.width(text) / 2, y, opaqueArgb(color), false);
    }

    /**
     * Order: Default, then Match Text Color, then Custom through every palette color. After the
     * last color it returns to Default. A custom color not in the palette restarts at colors[0].
     */
    private void cycleOwnerColor() {
        if (working.landingPreviewOwnerColorMode == 0) {
            working.landingPreviewOwnerColorMode = 1;
            return;
        }
        if (working.landingPreviewOwnerColorMode == 1) {
            working.landingPreviewOwnerColorMode = 2;
            working.landingPreviewOwnerColor = colors[0];
            return;
        }
        for (int i = 0; i < colors.length; i++) {
            if (working.landingPreviewOwnerColor == colors[i]) {
                if (i == colors.length - 1) {
                    working.landingPreviewOwnerColorMode = 0;
                } else {
                    working.landingPreviewOwnerColor = colors[i + 1];
                }
                return;
            }
        }
        working.landingPreviewOwnerColor = colors[0];
    }

    /**
     * Mode 0 is white, mode 1 follows the text color and mode 2 uses the custom color.
     */
    private int effectiveOwnerColor() {
        return working.resolveLandingPreviewOwnerColor();
    }

    private static String ownerColorModeName(int mode) {
        return switch (mode) {
            case 1 -> "Match Text Color";
            case 2 -> "Custom";
            default -> "Default";
        };
    }
}
