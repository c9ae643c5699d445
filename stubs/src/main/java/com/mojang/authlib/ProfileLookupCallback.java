/*
 * Stand-in for authlib's ProfileLookupCallback, written from NPC Director's calls. Not Mojang's
 * code.
 */
package com.mojang.authlib;

import java.util.UUID;

public interface ProfileLookupCallback {
    void onProfileLookupSucceeded(String profileName, UUID id);

    void onProfileLookupFailed(String profileName, Exception exception);
}
