/*
 * Stand-in for Minecraft's EntitySelector: @s, @p, @n (the nearest entity other than the source),
 * an entity UUID or a player name. Written from NPC Director's calls, not Mojang's code.
 */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public record EntitySelector(String text, boolean playersOnly) {
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        Comparator<Entity> nearest = Comparator.comparingDouble(e -> e.position().distanceToSqr(source.getPosition()));
        Entity found = switch (text) {
            case "@s" -> source.getEntity();
            case "@p" -> source.getLevel().players().stream().min(nearest).orElse(null);
            case "@n" -> source.getLevel().getAllEntities().stream()
                    .filter(e -> e != source.getEntity() && e.isAlive()).min(nearest).orElse(null);
            default -> byUuidOrName(source);
        };
        if (found == null) throw new CommandSyntaxException(playersOnly ? "No player was found" : "No entity was found");
        if (playersOnly && !(found instanceof ServerPlayer)) {
            throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        }
        return found;
    }

    private Entity byUuidOrName(CommandSourceStack source) {
        try {
            // A UUID is looked up only in the source's level. Minecraft's selector searches every
            // level of the server.
            return source.getLevel().getEntity(UUID.fromString(text));
        } catch (IllegalArgumentException notUuid) {
            return source.getServer().getPlayerList().getPlayerByName(text);
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        return (ServerPlayer) findSingleEntity(source);
    }
}
