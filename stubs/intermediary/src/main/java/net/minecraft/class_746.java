// Stand-in for Minecraft (intermediary): ClientPlayerEntity, the local player; its messages go to the console.
package net.minecraft;

public class class_746 extends class_742 {
	public class_746(class_638 world, String name) {
		super(world, name);
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		class_310.method_1551().print((overlay ? "[action bar] " : "[chat] ") + class_310.plain(message.getString()));
	}
}
