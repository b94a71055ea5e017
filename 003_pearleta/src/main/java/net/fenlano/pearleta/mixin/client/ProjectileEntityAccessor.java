/*
 * Mixin accessor that reads Projectile's boolean leftOwner field through pearlEta$hasLeftOwner.
 */
package net.fenlano.pearleta.mixin.client;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Projectile.class, remap = false)
public interface ProjectileEntityAccessor {
	@Accessor("leftOwner")
	boolean pearlEta$hasLeftOwner();
}
