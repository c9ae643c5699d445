/*
 * Stand-in for Minecraft's EntityRenderer: it extracts a render state from the entity; the stand-in
 * draws nothing but can describe what it would draw. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
    }

    /** What a frame would draw for the entity, for the launcher. */
    public String describe(T entity) {
        S state = createRenderState();
        extractRenderState(entity, state, 1.0F);
        return "";
    }
}
