package com.evbefen.npcdirector.util;

import net.minecraft.resources.Identifier;

/** Resolves ids, defaulting to the "npcdirector" namespace. */
public final class Ids {

    private Ids() {
    }

    /**
     * Parse an id, defaulting the namespace to "npcdirector" when none is present. Returns null if
     * the id is null, empty or malformed.
     */
    public static Identifier parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        // A colon means the namespace is given explicitly; otherwise "npcdirector" is assumed,
        // e.g. "guard" becomes npcdirector:guard.
        if (raw.indexOf(':') >= 0) {
            return Identifier.tryParse(raw);
        }
        return Identifier.tryBuild("npcdirector", raw);
    }
}
