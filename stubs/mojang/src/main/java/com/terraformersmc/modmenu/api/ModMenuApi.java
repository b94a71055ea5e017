// Stand-in for Mod Menu's API (Mojang types): a mod's entry point for its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return null;
	}
}
