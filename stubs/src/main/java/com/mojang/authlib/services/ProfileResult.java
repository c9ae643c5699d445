/*
 * Stand-in for authlib's ProfileResult, written from NPC Director's calls. Not Mojang's code.
 */
package com.mojang.authlib.services;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
