/*
 * Exposes the client level's tickingEntities field as an EntityTickList through a Mixin accessor.
 */
package net.fenlano.pearleta.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.entity.EntityTickList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ClientLevel.class, remap = false)
public interface ClientWorldAccessor {
	@Accessor("tickingEntities")
	EntityTickList pearlEta$getEntityList();
}
