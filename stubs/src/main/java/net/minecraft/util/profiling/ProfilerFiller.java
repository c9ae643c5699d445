/*
 * Stand-in for Minecraft's ProfilerFiller (the stand-in profiles nothing), written from NPC
 * Director's calls. Not Mojang's code.
 */
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() { };
}
