// Stand-in for Minecraft 1.21.1: loads ticketed chunks, a few a tick, like fresh terrain.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int radius, T value) { }

    private final Set<Ticket<?>> tickets = new LinkedHashSet<>();
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) { tickets.add(new Ticket<>(type, pos, radius, value)); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) { tickets.remove(new Ticket<>(type, pos, radius, value)); }
    public Set<Ticket<?>> getTickets() { return tickets; }
    public LevelChunk getChunkNow(int x, int z) { return loaded.get(new ChunkPos(x, z)); }

    /**
     * At most four new chunks load per call, and none ever unload, even after their ticket is
     * removed, unlike in Minecraft.
     */
    public void tick() {
        int budget = 4;
        for (Ticket<?> t : tickets)
            for (int x = t.pos().x - t.radius(); x <= t.pos().x + t.radius(); x++)
                for (int z = t.pos().z - t.radius(); z <= t.pos().z + t.radius(); z++)
                    if (loaded.putIfAbsent(new ChunkPos(x, z), new LevelChunk()) == null && --budget == 0) return;
    }
}
