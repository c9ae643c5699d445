/*
 * Stand-in for authlib's session service, written from NPC Director's calls. Not Mojang's code.
 */
package com.mojang.authlib.minecraft;

import com.mojang.authlib.services.ProfileResult;

import java.util.UUID;

public interface SessionService {
    ProfileResult fetchProfile(UUID id, boolean requireSecure);
}
