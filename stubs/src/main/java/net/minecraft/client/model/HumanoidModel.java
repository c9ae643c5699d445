/*
 * Stand-in for Minecraft's HumanoidModel: a passenger is posed sitting. Written for NPC Director,
 * not Mojang's code.
 */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    protected boolean riding;

    /**
     * Ignores root, unlike Minecraft.
     */
    public HumanoidModel(ModelPart root) {
    }

    @Override
    public void setupAnim(S state) { riding = state.isPassenger; }

    @Override
    public String describe() { return "pose=" + (riding ? "sitting" : "standing"); }
}
