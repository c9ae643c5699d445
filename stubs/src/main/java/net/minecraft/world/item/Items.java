/*
 * Stand-in for Minecraft's Items: air, stone and some tools and armour. Written for NPC Director,
 * not Mojang's code.
 */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = new Item();

    private Items() {
    }

    public static void bootstrap() {
        Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("air"), AIR);
        for (String name : new String[] {"stone", "stick", "iron_sword", "diamond_sword", "wooden_pickaxe",
                "iron_axe", "shield", "bow", "iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots",
                "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots"}) {
            // Unlike Minecraft's Items, these get no static fields, so only a registry lookup
            // finds them.
            Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item());
        }
    }
}
