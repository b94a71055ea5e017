package net.fenlano.pearleta;

import net.minecraft.class_1297;

/**
 * Entity and tick delta are set together so the getters report one matched pair.
 */
public interface PearlEtaRenderState {
    class_1297 pearlEta$getEntity();

    float pearlEta$getTickDelta();

    void pearlEta$setEntity(class_1297 entity, float tickDelta);
}
