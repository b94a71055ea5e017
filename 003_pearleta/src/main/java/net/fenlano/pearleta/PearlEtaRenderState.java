/*
 * Accessors that let an entity and its partial-tick fraction travel with a render state.
 */
package net.fenlano.pearleta;

import net.minecraft.world.entity.Entity;

public interface PearlEtaRenderState {
    Entity pearlEta$getEntity();

    float pearlEta$getTickDelta();

    void pearlEta$setEntity(Entity entity, float tickDelta);
}
