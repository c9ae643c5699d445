/*
 * Stand-in for Minecraft's ItemStack, written from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Only air counts as empty: this stub keeps no count, while Minecraft's stack is also empty at
     * count zero.
     */
    public boolean isEmpty() { return item == Items.AIR; }

    public Item getItem() { return item; }
}
