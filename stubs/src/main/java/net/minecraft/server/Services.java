/*
 * Stand-in for Minecraft's Services record (the server's profile and session services), written
 * from NPC Director's calls. Not Mojang's code.
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.SessionService;

public record Services(SessionService sessionService, GameProfileRepository profileRepository) {
}
