/*
 * Stand-in for authlib's ProfileNotFoundException, written from NPC Director's calls. Not Mojang's
 * code.
 */
package com.mojang.authlib.services;

public class ProfileNotFoundException extends RuntimeException {
    public ProfileNotFoundException(String message) {
        super(message);
    }
}
