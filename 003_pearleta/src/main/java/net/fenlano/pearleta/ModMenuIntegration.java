/*
 * Registers the settings entry point with Mod Menu, opening EtaSettingsScreen over the shared
 * client config and passing the calling screen as its parent.
 */
package net.fenlano.pearleta;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return previous -> new EtaSettingsScreen(previous, PearlEtaClient.getConfig());
	}
}
