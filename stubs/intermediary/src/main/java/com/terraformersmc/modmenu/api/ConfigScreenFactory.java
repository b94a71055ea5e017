// Stand-in for Mod Menu's API (intermediary types): builds a config screen over Mod Menu's screen.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
	S create(class_437 parent);
}
