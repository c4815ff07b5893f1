// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos pos) { this(pos.x() >> 4, pos.z() >> 4); }
    public long toLong() { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos p && p.x == x && p.z == z; }
    /**
     * Hashes differently from Minecraft's ChunkPos.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
}
