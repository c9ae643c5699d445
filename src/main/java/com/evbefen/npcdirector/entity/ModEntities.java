package com.evbefen.npcdirector.entity;

import com.evbefen.npcdirector.NpcDirector;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Entity types of the mod: the quest NPC, humanoid-sized (0.6 x 1.8 blocks, like a player).
 */
public class ModEntities {

    /**
     * One key both registers the type and builds it, so both name the same id.
     */
    private static final ResourceKey<EntityType<?>> QUEST_NPC_KEY = ResourceKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath(NpcDirector.MOD_ID, "quest_npc"));

    /**
     * Registered in the static initializer: this runs the first time the class is touched.
     */
    public static final EntityType<QuestNpcEntity> QUEST_NPC = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            QUEST_NPC_KEY, EntityType.Builder.of(QuestNpcEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).build(QUEST_NPC_KEY));

    /** Called first by NpcDirector.onInitialize: the type above is registered on class load. */
    public static void register() {
        // Touching QUEST_NPC here loads the class, so the type is registered before its
        // attributes.
        FabricDefaultAttributeRegistry.register(QUEST_NPC, QuestNpcEntity.createAttributes());
    }
}
