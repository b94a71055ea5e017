/*
 * Recognizes the six settings section names and ranks the keys offered as suggestions. Section
 * names may carry surrounding spaces and one leading slash.
 */
package net.fenlano.pearleta;

public final class SettingsKeys {
    public static boolean isSettingsSection(String section) {
        // After the trim, one leading slash is dropped, so " /EnderPearlETA_HUD_Settings" matches;
        // the name itself must match exactly, case included.
        String normalized = section.trim();
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return switch (normalized) {
            case "EnderPearlETA_HUD_Settings",
                    "EnderPearlETA_Pearl_Landing_Sound_Settings",
                    "EnderPearlETA_Experimental_Settings",
                    "EnderPearlETA_Above_Player_Pearl_Settings",
                    "EnderPearlETA_Above_Thrown_Ender_Pearls_Settings",
                    "EnderPearlETA_Landing_Preview_Settings" -> true;
            default -> false;
        };
    }

    /**
     * The rank that orders a settings suggestion: lower first. Keys must match exactly,
     * including case. Any other key returns 0.
     */
    public static int getSuggestionRank(String key) {
        return switch (key) {
            case "enabled" -> -1;
            case "hide_owner_when_invisible", "hide_name_when_invisible", "hide_name_when_sneaking" -> 1;
            case "reset" -> 2;
            default -> 0;
        };
    }
}
