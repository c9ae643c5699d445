/*
 * Stand-in for Minecraft's LivingEntityRenderer: a model posed from the render state, with a
 * texture. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected M model;

    /**
     * shadowRadius is ignored here, whereas Minecraft's renderer keeps it as the size of the
     * entity's shadow.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public abstract Identifier getTextureLocation(S state);

    /**
     * Only position and scale reach the state here. Minecraft's version also fills rotations,
     * animation and other fields.
     */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.scale = entity.getScale();
    }

    @Override
    public String describe(T entity) {
        S state = createRenderState();
        extractRenderState(entity, state, 1.0F);
        model.setupAnim(state);
        return "texture=" + getTextureLocation(state) + " " + model.describe() + " scale=" + state.scale;
    }
}
