/*
 * Shows a menu of eight full-width buttons stacked and centred in one column. Six of them open a
 * sub-screen, and each sub-screen is given this screen as its parent plus the same shared config
 * object. Of the other two, one closes every screen and one returns to the screen that opened this
 * menu. Pressing Escape also returns to that screen. Rendering dims the world, draws the buttons,
 * then draws the title and subtitle on top.
 */
package net.fenlano.pearleta;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EtaSettingsScreen extends Screen {
    private final Screen previousScreen;
    private final PearlEtaConfig settings;

    public EtaSettingsScreen(Screen previousScreen, PearlEtaConfig settings) {
        super(Component.literal("Ender Pearl ETA Settings Menu"));
        this.previousScreen = previousScreen;
        this.settings = settings;
    }

    @Override
    protected void init() {
        int buttonWidth = 240;
        // Centres the column; for example, a width of 400 gives left = (400 - 240) / 2 = 80.
        int left = (this.width - buttonWidth) / 2;
        int top = 44;
        int rowHeight = 20;
        int rowGap = 8;
        int rows = 8;
        // Space left for gaps after the top offset, a fixed reserve of 160 and one gap; eight rows
        // have seven gaps between them.
        int availableHeight = this.height - top - 160 - rowGap;
        // The gap shrinks on short windows but never goes above 8 or below 0. With height 240:
        // 240-44-160-8 = 28, 28/7 = 4, so the gap is 4. With height 300 it is capped at 8. With
        // height 200 the negative result (-12/7 = -1) becomes 0.
        int dynamicGap = Math.max(0, Math.min(rowGap, availableHeight / (rows - 1)));

        int y = top;
        this.addRenderableWidget(Button.builder(Component.literal("HUD Settings"), button -> Minecraft.getInstance().gui.setScreen(new HudSettingsScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Above Thrown Ender Pearls Settings"), button -> Minecraft.getInstance().gui.setScreen(new AboveThrownPearlsScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Above Player Pearl HUD"), button -> Minecraft.getInstance().gui.setScreen(new PearlHudSettingsScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Landing Preview"), button -> Minecraft.getInstance().gui.setScreen(new LandingPreviewScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Pearl Landing Sound"), button -> Minecraft.getInstance().gui.setScreen(new PearlLandingSoundScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Experimental Settings"), button -> Minecraft.getInstance().gui.setScreen(new ExperimentalSettingsScreen(this, settings)))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        // Passing null leaves every menu, unlike Back, which returns one level.
        this.addRenderableWidget(Button.builder(Component.literal("Close Settings"), button -> Minecraft.getInstance().gui.setScreen(null))
                .bounds(left, y, buttonWidth, rowHeight).build());
        y += rowHeight + dynamicGap;
        this.addRenderableWidget(Button.builder(Component.literal("Back"), button -> Minecraft.getInstance().gui.setScreen(previousScreen))
                .bounds(left, y, buttonWidth, rowHeight).build());
    }

    @Override
    public void onClose() {
        // Escape goes back to the opener instead of closing all screens.
        Minecraft.getInstance().gui.setScreen(previousScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {

        // The translucent fill comes before super so it sits under the buttons; the text is drawn
        // afterwards so it lands above them.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int titleWidth = this.font.width(this.title);
        graphics.text(this.font, this.title, (this.width - titleWidth) / 2, 18, 0xffffffff, false);

        Component subtitle = Component.literal("Choose which settings you want to change");
        int subtitleWidth = this.font.width(subtitle);
        graphics.text(this.font, subtitle, (this.width - subtitleWidth) / 2, 32, 0xffffffff, false);
    }
}
