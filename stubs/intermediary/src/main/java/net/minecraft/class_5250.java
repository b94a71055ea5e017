// Stand-in for Minecraft (intermediary): MutableText, a text that can be appended to.
package net.minecraft;

public class class_5250 implements class_2561 {
	private final StringBuilder text;

	class_5250(String text) {
		this.text = new StringBuilder(text);
	}

	public class_5250 method_10852(class_2561 other) {
		text.append(other.getString());
		return this;
	}

	@Override
	public class_5250 method_27661() {
		return new class_5250(text.toString());
	}

	@Override
	public String getString() {
		return text.toString();
	}

	@Override
	public String toString() {
		return getString();
	}
}
