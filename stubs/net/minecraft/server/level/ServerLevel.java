// Stand-in for Minecraft 1.21.1: a dimension.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.border.WorldBorder;

public class ServerLevel {
    public final boolean isClientSide = false;
    private final MinecraftServer server;
    private final ResourceKey dimension;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final WorldBorder worldBorder = new WorldBorder();

    /**
     * Builds the dimension key from a plain id, unlike Minecraft's constructor.
     */
    public ServerLevel(MinecraftServer server, String id) { this.server = server; this.dimension = new ResourceKey(id); }
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public ResourceKey dimension() { return dimension; }
}
