package com.evbefen.npcdirector.client;

import com.evbefen.npcdirector.entity.QuestNpcEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

/**
 * Draws a quest NPC as a player: the skin and arm model come from ClientSkins.resolve, and a
 * sitting NPC takes the riding pose.
 */
public class QuestNpcRenderer extends LivingEntityRenderer<QuestNpcEntity, AvatarRenderState, PlayerModel> {

    private final PlayerModel wideModel;
    private final PlayerModel slimModel;

    public QuestNpcRenderer(EntityRendererProvider.Context context) {
        // The base renderer gets the wide model, so this.model starts as wide.
        super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        // Kept here because this.model is swapped for every render state.
        this.wideModel = this.model;
        this.slimModel = new PlayerModel(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(QuestNpcEntity npc, AvatarRenderState state, float partialTick) {
        super.extractRenderState(npc, state, partialTick);
        state.skin = ClientSkins.resolve(npc);
        state.isPassenger = npc.isSyncedSitting();
        // The arm model of the resolved skin picks the model drawn for this state.
        this.model = state.skin.model() == PlayerModelType.SLIM ? slimModel : wideModel;
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // The texture comes from the same resolved skin that chose the model, so texture and arms
        // agree.
        return state.skin.body();
    }
}
