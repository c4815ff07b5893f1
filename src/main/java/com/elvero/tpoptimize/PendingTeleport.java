/*
 * Holds one deferred teleport, keyed by the player's UUID rather than by a ServerPlayer reference,
 * with its destination, the square of chunks to wait on (built once in the constructor) and its
 * timing. tick, lastProgressNanos and ticketsAdded are the only non-final fields and carry the
 * wait's progress.
 */
package com.elvero.tpoptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** 一次被推迟的传送：目标、要等待的区块与等待状态。 */
final class PendingTeleport {

    final UUID playerId;
    final ServerLevel level;
    final double x, y, z;
    final float yRot, xRot;
    final int radius;
    final ChunkPos center;
    /** center 周围 (2r+1)² 个区块 */
    final List<ChunkPos> chunks = new ArrayList<>();
    int tick;
    final long startNanos = System.nanoTime();
    /**
     * Initialisers run in declaration order before the constructor body, so the last-progress time
     * starts equal to startNanos.
     */
    long lastProgressNanos = startNanos;
    boolean ticketsAdded;

    PendingTeleport(ServerPlayer player, ServerLevel level, double x, double y, double z,
                    float yRot, float xRot, int radius) {
        this.playerId = player.getUUID();
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.radius = radius;
        // The center is the chunk of the floored target: x = z = 5000 gives block 5000 and chunk
        // 5000 >> 4 = 312, while x = -0.5 floors to block -1, which is chunk -1.
        this.center = new ChunkPos(BlockPos.containing(x, y, z));
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                chunks.add(new ChunkPos(center.x + dx, center.z + dz));
            }
        }
    }
}
