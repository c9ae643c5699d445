/*
 * Stand-in for Minecraft's PlayerModel: a humanoid with wide or slim arms. Written for NPC
 * Director, not Mojang's code.
 */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }

    @Override
    public String describe() { return "arms=" + (slim ? "slim" : "wide") + " " + super.describe(); }
}
