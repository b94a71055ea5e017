/*
 * Keeps the entity and tick delta from the latest pearlEta$setEntity call in two fields added to
 * each render state, and the getters return them unchanged.
 */
package net.fenlano.pearleta.mixin.client;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.fenlano.pearleta.PearlEtaRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin adds this interface to EntityRenderState, so its instances can be cast to PearlEtaRenderState.
 */
@Mixin(value = EntityRenderState.class, remap = false)
public abstract class EntityRenderStateMixin implements PearlEtaRenderState {
    /**
     * Null, and the delta 0, until pearlEta$setEntity first runs.
     */
    @Unique
    private Entity pearlEta$entity;

    @Unique
    private float pearlEta$tickDelta;

    @Override
    public Entity pearlEta$getEntity() {
        return this.pearlEta$entity;
    }

    @Override
    public float pearlEta$getTickDelta() {
        return this.pearlEta$tickDelta;
    }

    @Override
    public void pearlEta$setEntity(Entity entity, float tickDelta) {
        // Both are assigned in one call, so the getters return a pair from the same call.
        this.pearlEta$entity = entity;
        this.pearlEta$tickDelta = tickDelta;
    }
}
