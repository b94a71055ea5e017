package net.fenlano.pearleta;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * Client entrypoint. Holds the one config instance that Mod Menu, the screens and the mixins share.
 * Pearl tracking, prediction and drawing are not here yet, so every query answers "nothing to show".
 */
public class PearlEtaClient implements ClientModInitializer {
    /**
     * One predicted landing, drawn by the landing preview. Ticks count in the getRenderTick() base.
     */
    public interface LandingPrediction {
        double impactTick();

        Vec3 renderPosition(double tick);

        Component text(double tick);

        Vec3 ownerMovement();
    }

    private static final double CHAT_BG_OFF = 0.0;
    private static final double CHAT_BG_EPSILON = 1e-6;

    private static PearlEtaConfig CONFIG;

    /**
     * Loads the config on first access, also when initialization has not run yet; after that the same
     * instance is returned, so every screen edits the one the mixins read.
     */
    public static PearlEtaConfig getConfig() {
        if (CONFIG == null) CONFIG = PearlEtaConfig.loadConfig();
        return CONFIG;
    }

    @Override
    public void onInitializeClient() {
        getConfig();
    }

    /**
     * Null while no player has a pearl in flight.
     */
    public static String getPlayerEtaText(int entityId) {
        return null;
    }

    public static List<LandingPrediction> getLandingPredictions() {
        return List.of();
    }

    public static double getRenderTick() {
        return 0.0;
    }

    public static void playLandingSound() {
    }

    /**
     * The settings screens call this after they changed the config. The renderers read the config
     * live, so what is left to apply is the chat background option.
     */
    public static void onSettingsChanged() {
        applyChatBackgroundOption(Minecraft.getInstance());
    }

    public static void applyConfig() {
        onSettingsChanged();
    }

    public static void refreshHud() {
        onSettingsChanged();
    }

    public static void refreshSettings() {
        onSettingsChanged();
    }

    public static void onSettingsSaved() {
        onSettingsChanged();
    }

    private static boolean nearlyEqual(double a, double b) {
        return Math.abs(a - b) <= CHAT_BG_EPSILON;
    }

    private static double clampOpacity(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static void setTextBackgroundOpacity(Minecraft client, double value) {
        client.options.textBackgroundOpacity().set(clampOpacity(value));
        client.options.save();
    }

    /**
     * With adjust on, the opacity in effect when adjust is first seen is saved once and the option is
     * held at 0; a negative saved value means nothing saved. With adjust off, a saved value is put
     * back and the slot reset to -1; with nothing saved the player's own opacity is left alone. The
     * option is written only when it differs by more than 1e-6.
     */
    private static void applyChatBackgroundOption(Minecraft client) {
        if (client == null || client.options == null || CONFIG == null) return;

        double currentOpacity = clampOpacity(client.options.textBackgroundOpacity().get());

        if (CONFIG.adjustChatOpacity) {
            if (CONFIG.savedChatBackgroundOpacity < 0.0) {
                CONFIG.savedChatBackgroundOpacity = currentOpacity;
                CONFIG.save();
            }

            if (!nearlyEqual(currentOpacity, CHAT_BG_OFF)) {
                setTextBackgroundOpacity(client, CHAT_BG_OFF);
            }
            return;
        }

        if (CONFIG.savedChatBackgroundOpacity >= 0.0) {
            double restoreOpacity = clampOpacity(CONFIG.savedChatBackgroundOpacity);
            if (!nearlyEqual(currentOpacity, restoreOpacity)) {
                setTextBackgroundOpacity(client, restoreOpacity);
            }
            CONFIG.savedChatBackgroundOpacity = -1.0;
            CONFIG.save();
        }
    }
}
