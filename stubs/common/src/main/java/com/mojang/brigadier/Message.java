// Stand-in for Mojang's Brigadier (com.mojang.brigadier): a message shown to the user.
package com.mojang.brigadier;

public interface Message {
	String getString();
}
