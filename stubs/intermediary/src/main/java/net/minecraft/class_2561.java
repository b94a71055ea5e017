// Stand-in for Minecraft (intermediary): Text, a chat/label text (plain strings only).
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
	static class_5250 method_43470(String text) {
		return new class_5250(text);
	}

	static class_5250 method_43473() {
		return new class_5250("");
	}

	class_5250 method_27661();
}
