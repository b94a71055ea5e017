/*
 * Registers a Mod Menu config screen on the client. The factory builds a PearlEtaConfigScreen over
 * the given parent and the config shared through PearlEtaClient.getConfig().
 */
package net.fenlano.pearleta;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> new PearlEtaConfigScreen(parent, PearlEtaClient.getConfig());
	}
}
