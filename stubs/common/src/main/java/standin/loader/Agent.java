// Stand-in for Fabric Loader: a Java agent that starts Mixin, adds every mod's mixin configs and passes the game's
// and the mods' classes through the mixin transformer before they load.
package standin.loader;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Agent {
	private Agent() {
	}

	public static void premain(String args, Instrumentation instrumentation) throws Exception {
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (Mods.Mod mod : Mods.all()) {
			for (String config : mod.mixins()) {
				Mixins.addConfiguration(config);
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/blaze3d/") || Mods.isModClass(name))) {
					return null;
				}
				String dotted = name.replace('/', '.');
				return MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
			}
		});
	}
}
