/*
 * Stand-in for authlib's PropertyMap (a multimap of name to property), written from NPC Director's
 * calls. Not Mojang's code.
 */
package com.mojang.authlib.properties;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

public final class PropertyMap {
    private final Multimap<String, Property> properties;

    public PropertyMap(Multimap<String, Property> properties) {
        this.properties = ImmutableMultimap.copyOf(properties);
    }

    public Collection<Property> get(String name) { return properties.get(name); }
}
