/*
 * Lets the player toggle the Minemen wall prediction flag and previews the choice live by writing
 * the pending value into the shared config on every render pass. The value seen at construction is
 * kept so it can be restored. Both save buttons write the flag, persist it with config.save(), set
 * the saved marker and notify PearlEtaClient. The discard button and onClose restore the original
 * value unless a save already happened, then return to the parent screen.
 */
package net.fenlano.pearleta;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ExperimentalSettingsScreen extends Screen {
	private final Screen parentScreen;
	private final PearlEtaConfig config;
	/**
	 * Snapshot taken before any edits; discardUnsavedChanges writes it back because
	 * extractRenderState overwrites the config field each frame.
	 */
	private final boolean originalBounceWallEnabled;

	private boolean bounceWallEnabled;
	/**
	 * Once set, discardUnsavedChanges stops restoring, so the saved value survives a later close.
	 */
	private boolean saved;
	private Button toggleButton;

	public ExperimentalSettingsScreen(Screen parentScreen, PearlEtaConfig config) {
		super(Component.literal("Experimental Settings"));
		this.parentScreen = parentScreen;
		this.config = config;
		this.originalBounceWallEnabled = config.minemenBounceWallEnabled;
		this.bounceWallEnabled = config.minemenBounceWallEnabled;
	}

	@Override
	protected void init() {
		int panelWidth = 280;
		int panelLeft = (width - panelWidth) / 2;
		// Clamps the column start to 68..92: a height of 240 gives min(92, 116) = 92, and a height
		// of 180 gives max(68, 56) = 68.
		int top = Math.max(68, Math.min(92, height - 124));

		toggleButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
			bounceWallEnabled = !bounceWallEnabled;
			updateToggleLabel();
		}).bounds(panelLeft, top, panelWidth, 20).build());

		addRenderableWidget(Button.builder(Component.literal("Reset Experimental Settings"), button -> {
			// Resetting only changes the pending value; nothing is persisted until a save button
			// is pressed.
			bounceWallEnabled = true;
			updateToggleLabel();
		}).bounds(panelLeft, top + 26, panelWidth, 20).build());

		addRenderableWidget(Button.builder(Component.literal("Save & Back"), button -> saveAndBack())
			.bounds(panelLeft, top + 52, panelWidth, 20)
			.build());

		addRenderableWidget(Button.builder(Component.literal("Save & Quit"), button -> saveAndQuit())
			.bounds(panelLeft, top + 78, panelWidth, 20)
			.build());

		addRenderableWidget(Button.builder(Component.literal("Back (Discard Unsaved Changes)"), button -> {
			discardUnsavedChanges();
			Minecraft.getInstance().gui.setScreen(parentScreen);
		}).bounds(panelLeft, top + 104, panelWidth, 20).build());

		updateToggleLabel();
	}

	private void updateToggleLabel() {
		// extractRenderState calls this on every frame, so it must tolerate a missing button.
		if (toggleButton != null) {
			toggleButton.setMessage(Component.literal("Minemen Wall Prediction: " + (bounceWallEnabled ? "ON" : "OFF")));
		}
	}

	private void saveSettings() {
		config.minemenBounceWallEnabled = bounceWallEnabled;
		config.save();
		saved = true;
		PearlEtaClient.onSettingsChanged();
	}

	private void saveAndBack() {
		saveSettings();
		Minecraft.getInstance().gui.setScreen(parentScreen);
	}

	private void saveAndQuit() {
		saveSettings();
		// Passing null closes every screen instead of returning to the parent.
		Minecraft.getInstance().gui.setScreen(null);
	}

	private void discardUnsavedChanges() {
		if (!saved) {
			config.minemenBounceWallEnabled = originalBounceWallEnabled;
		}
	}

	@Override
	public void onClose() {
		discardUnsavedChanges();
		Minecraft.getInstance().gui.setScreen(parentScreen);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
		// Live preview: the config reflects the toggle at once, even before saving.
		config.minemenBounceWallEnabled = bounceWallEnabled;
		updateToggleLabel();
		// A translucent black overlay, which stands in for the default background that the empty
		// overrides below suppress.
		guiGraphics.fill(0, 0, width, height, 0x77000000);
		super.extractRenderState(guiGraphics, mouseX, mouseY, partialTicks);
		drawCenteredText(guiGraphics, title, 22, 0xFFFFFFFF);
		drawCenteredText(guiGraphics, Component.literal("Release wall prediction for supported Minemen arenas."), 45, 0xFFFFFFFF);
		drawCenteredText(guiGraphics, Component.literal("Uses the built-in release profile. No data collection."), 60, 0xFFB8B8B8);
	}

	private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Component text, int y, int color) {
		guiGraphics.text(font, text, (width - font.width(text)) / 2, y, color, false);
	}

	/**
	 * Left empty so the vanilla background is not drawn under the overlay.
	 */
	@Override
	public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
	}

	@Override
	public void extractTransparentBackground(GuiGraphicsExtractor guiGraphics) {
	}
}
