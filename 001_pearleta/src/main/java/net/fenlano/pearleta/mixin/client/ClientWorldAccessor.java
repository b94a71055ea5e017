/*
 * Exposes the field field_27733 of class_638 as a class_5574 getter that Mixin generates, for
 * client-side reads.
 */
package net.fenlano.pearleta.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5574;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public interface ClientWorldAccessor {
	@Accessor("field_27733")
	class_5574 pearlEta$getEntityList();
}
