// Stand-in for Minecraft 1.21.1: a dimension's key, by its id.
package net.minecraft.resources;

public record ResourceKey(String location) { }
