/*
 * Stand-in for Minecraft's EntityModel: it poses itself from the render state; describe() tells
 * the launcher what would be drawn. Written for NPC Director, not Mojang's code.
 */
package net.minecraft.client.model;

public abstract class EntityModel<S> {
    public abstract void setupAnim(S state);

    public abstract String describe();
}
