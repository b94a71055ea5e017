package net.fenlano.pearleta;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Opens the Pearl ETA settings hub screen via Mod Menu. */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Builds a fresh hub on each open, editing the config from PearlEtaClient.getConfig(); the
        // hub returns to parent when left.
        return parent -> new PearlEtaSettingsHubScreen(parent, PearlEtaClient.getConfig());
    }
}
