/*
 * Stand-in for authlib's GameProfile (id, name, properties), written from NPC Director's calls.
 * Not Mojang's code.
 */
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

public record GameProfile(UUID id, String name, PropertyMap properties) {
}
