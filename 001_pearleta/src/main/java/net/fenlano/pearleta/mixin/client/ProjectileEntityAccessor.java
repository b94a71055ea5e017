/*
 * Mixin-generated getter that reads the boolean field field_23740 of class_1676, so client code
 * can query it directly.
 */
package net.fenlano.pearleta.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1676;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1676.class)
public interface ProjectileEntityAccessor {
	@Accessor("field_23740")
	boolean pearlEta$hasLeftOwner();
}
