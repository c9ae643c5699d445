/*
 * Stand-in for Minecraft's Player: a named living entity with a game mode and a sneak key. Written
 * from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private boolean creative;
    private boolean shiftKeyDown;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Player(Level level, GameProfile profile, boolean creative) {
        super((EntityType) EntityType.PLAYER, level);
        this.profile = profile;
        this.creative = creative;
    }

    @Override
    public java.util.UUID getUUID() { return profile.id(); }

    @Override
    public Component getName() { return Component.literal(profile.name()); }

    public boolean isCreative() { return creative; }

    @Override
    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
}
