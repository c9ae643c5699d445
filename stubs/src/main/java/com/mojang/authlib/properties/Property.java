/*
 * Stand-in for authlib's Property, written from NPC Director's calls. Not Mojang's code.
 */
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
