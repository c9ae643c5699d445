/*
 * Stand-in for authlib's GameProfileRepository, written from NPC Director's calls. Not Mojang's
 * code.
 */
package com.mojang.authlib;

public interface GameProfileRepository {
    void findProfilesByNames(String[] names, ProfileLookupCallback callback);
}
