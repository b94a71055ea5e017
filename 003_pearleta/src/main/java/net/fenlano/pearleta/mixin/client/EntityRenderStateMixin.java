package net.fenlano.pearleta.mixin.client;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.fenlano.pearleta.PearlEtaRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin adds this interface to class_10017, so its instances can be cast to PearlEtaRenderState.
 */
@Mixin(class_10017.class)
public abstract class EntityRenderStateMixin implements PearlEtaRenderState {
    /**
     * Fields stay null and 0 until pearlEta$setEntity runs.
     */
    @Unique
    private class_1297 pearlEta$entity;

    @Unique
    private float pearlEta$tickDelta;

    @Override
    public class_1297 pearlEta$getEntity() {
        return this.pearlEta$entity;
    }

    @Override
    public float pearlEta$getTickDelta() {
        return this.pearlEta$tickDelta;
    }

    @Override
    public void pearlEta$setEntity(class_1297 entity, float tickDelta) {
        this.pearlEta$entity = entity;
        this.pearlEta$tickDelta = tickDelta;
    }
}
