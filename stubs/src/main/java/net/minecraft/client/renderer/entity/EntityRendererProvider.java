/*
 * Stand-in for Minecraft's EntityRendererProvider, written for NPC Director. Not Mojang's code.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    final class Context {
        /**
         * Ignores the layer, unlike Minecraft.
         */
        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
    }
}
