/*
 * Forwards three packet events from the target handler to PearlEtaClient. Command-tree packets and
 * destroyed entity ids are passed on as their handlers start. Velocity updates are passed on after
 * their handler finishes, with the packet's three components packed into a class_243.
 */
package net.fenlano.pearleta.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2641;
import net.minecraft.class_2716;
import net.minecraft.class_2743;
import net.minecraft.class_634;
import net.fenlano.pearleta.PearlEtaClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerMixin {
	@Inject(method = "method_11145(Lnet/minecraft/class_2641;)V", at = @At("HEAD"))
	private void pearleta$captureCommandTree(class_2641 packet, CallbackInfo ci) {
		PearlEtaClient.onCommandTreePacket(packet);
	}

	/**
	 * HEAD placement hands the ids, as a plain int array, to PearlEtaClient before the target
	 * method acts on this packet.
	 */
	@Inject(method = "method_11095(Lnet/minecraft/class_2716;)V", at = @At("HEAD"))
	private void pearleta$beforeEntitiesDestroy(class_2716 packet, CallbackInfo ci) {
		PearlEtaClient.onEntitiesDestroyPacket(packet.method_36548().toIntArray());
	}

	/**
	 * TAIL placement reports the velocity only after the target method's own handling of the
	 * packet has run.
	 */
	@Inject(method = "method_11132(Lnet/minecraft/class_2743;)V", at = @At("TAIL"))
	private void pearleta$afterEntityVelocityUpdate(class_2743 packet, CallbackInfo ci) {
		PearlEtaClient.onPearlVelocityPacket(packet.method_11818(), new class_243(
			packet.method_11815(),
			packet.method_11816(),
			packet.method_11819()
		));
	}
}
