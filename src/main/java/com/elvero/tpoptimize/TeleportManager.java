/*
 * Defers a player's teleport so the target chunks can load first. handle stores the target in a
 * per-player map and adds a region ticket around it. onServerTick then polls each waiting entry
 * once per server tick, counting the chunks that getChunkNow returns, and performs the real
 * teleport once all of them are present or the tick timeout is reached. A thread-local flag marks
 * that real teleport so it passes through the interceptor instead of being deferred again. Tickets
 * are released when a teleport completes, when the player is gone or logs out, when a newer
 * teleport arrives, and when the server stops.
 */
package com.elvero.tpoptimize;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 跨维度/远距离传送优化。<br>
 *
 * <h3>原理</h3>
 * 拦截 {@code ServerPlayer#teleportTo}，推迟实际动作：先给目标坐标周围的区块加区域票据，
 * 等区块就绪（或超时）后再真正传送。<br>
 *
 * <h3>关键事实</h3>
 * 区块在 <b>ServerLevel.getChunkSource().getChunkNow()</b> 里返回非 null，就可以直接读那个区块的方块。
 * 我们就用它作为"就绪"信号。<br>
 *
 * <h3>加载方式</h3>
 * 只加区域票据，区块加载由调度器异步完成，主线程每 tick 只做只读轮询。
 *
 * <h3>重要边界</h3>
 * 本模组不是"把区块加载加速 N 倍"。真正的区块生成仍由游戏调度器完成，
 * 区块数多了该卡还是得卡，超时后会强制传送。
 */
public final class TeleportManager {

    /** 正在等待就绪的传送，key 为玩家 UUID */
    private static final Map<UUID, PendingTeleport> PENDING = new ConcurrentHashMap<>();

    /**
     * Per-thread flag that doTeleport sets around its own teleportTo call, so that nested call
     * reaches handle and is let through.
     */
    private static final ThreadLocal<Boolean> INTERNAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /* ========================= 拦截入口 ========================= */

    /**
     * 返回 {@code true} 表示已被接管，调用方应取消原方法；
     * {@code false} 表示放行，走原逻辑。
     */
    public static boolean handle(ServerPlayer player, ServerLevel level,
                                 double x, double y, double z, float yRot, float xRot) {

        //  总开关 / 本次传送被内部标记：放行
        if (!TpOptimizeConfig.enabled.get()) return false;
        if (!TpOptimizeConfig.interceptTeleportTo.get()) return false;
        // Without this check, the real teleport issued by doTeleport would be intercepted again
        // and queued forever.
        if (Boolean.TRUE.equals(INTERNAL.get())) return false;

        //  非服务端/已死亡/已下线：放行原逻辑（避免干扰）
        if (player.level().isClientSide) return false;
        if (player.connection == null) return false;
        if (!player.isAlive() || player.isDeadOrDying()) return false;

        //  该玩家已经在等待队列里：不要叠加拦截，直接放行让原逻辑兜底
        PendingTeleport old = PENDING.remove(player.getUUID());
        // A second teleport while one is waiting cancels the waiting one and releases its ticket,
        // then runs through the original logic immediately.
        if (old != null) { removeTickets(old); return false; }

        //  距离很近（同一维度且距离很小）：不拦截
        if (player.level() == level) {
            double min = TpOptimizeConfig.minDistance.get();
            // Squared distances are compared, which avoids a square root: with minDistance 64 the
            // limit is 4096, so a same-dimension target 50 blocks away (2500) is not deferred.
            if (player.distanceToSqr(x, y, z) < min * min) return false;
        }

        //  世界边界检查：目标在世界边界外时不拦截，交给原版处理。
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(x, y, z))) return false;

        //  计算需要预加载的区块范围
        int radius = TpOptimizeConfig.chunkRadius.get();
        if (TpOptimizeConfig.autoViewDistance.get()) {
            int view = player.level().getServer().getPlayerList().getViewDistance();
            // The view distance can only raise the configured radius and is capped at 12: radius 5
            // with view 10 gives 10, and view 32 gives 12.
            radius = Math.max(radius, Math.min(view, 12));
        }
        // The record's chunks list is what the tick loop polls, and its center and radius are what
        // the ticket calls use.
        PendingTeleport pending = new PendingTeleport(player, level, x, y, z, yRot, xRot, radius);
        // The entry goes into PENDING before the tickets are added. From then on, a further
        // teleport for this player drops it and goes through.
        PENDING.put(player.getUUID(), pending);
        //  添加区块票据
        addTickets(pending);

        if (TpOptimizeConfig.showProgress.get()) {
            player.sendSystemMessage(Component.literal("§e[传送] 正在准备目标区块…"));
        }
        if (TpOptimizeConfig.logTeleports.get()) {
            TeleportOptimizeMod.LOGGER.info("[tpoptimize] 推迟传送 {} -> {} [{}, {}, {}]，半径 {} 区块（{} 个）",
                    player.getName().getString(), level.dimension().location(),
                    fmt(x), fmt(y), fmt(z), radius, pending.chunks.size());
        }
        return true;
    }

    /* ========================= Tick 驱动 ========================= */

    public static void onServerTick(MinecraftServer server) {
        // Cheap exit so ticks with nothing queued cost nothing.
        if (PENDING.isEmpty()) return;

        // Config values are read once per tick and shared by every entry in this pass.
        int timeout = TpOptimizeConfig.timeoutTicks.get();
        boolean showProgress = TpOptimizeConfig.showProgress.get();
        boolean freeze = TpOptimizeConfig.freezePlayer.get();
        //  遍历队列
        Iterator<Map.Entry<UUID, PendingTeleport>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = it.next();
            PendingTeleport p = entry.getValue();
            // The player is looked up by UUID each tick; null means they are no longer in the
            // player list.
            ServerPlayer player = server.getPlayerList().getPlayer(p.playerId);

            //  玩家下线：清票据
            if (player == null) {
                removeTickets(p);
                // Iterator removal on the ConcurrentHashMap view drops the entry while the loop
                // keeps going.
                it.remove();
                continue;
            }

            //  等待计数
            p.tick++;
            //  冻结玩家
            if (freeze) player.setDeltaMovement(0, 0, 0);

            //  判断就绪
            int ready = 0;
            for (ChunkPos pos : p.chunks) {
                // A non-null getChunkNow is the readiness signal; this only reads and never
                // triggers loading.
                if (p.level.getChunkSource().getChunkNow(pos.x, pos.z) != null) {
                    ready++;
                }
            }

            //  每秒推送一次进度
            long now = System.nanoTime();
            // The elapsed time is measured with nanoTime, so progress messages appear at most once
            // per second regardless of tick rate.
            if (showProgress && now - p.lastProgressNanos >= 1_000_000_000L) {
                p.lastProgressNanos = now;
                // An empty chunk list counts as 100%, which avoids dividing by zero; otherwise
                // integer math truncates, e.g. 30 of 121 gives 3000/121 = 24.
                int pct = p.chunks.isEmpty() ? 100 : (ready * 100 / p.chunks.size());

                player.sendSystemMessage(Component.literal(
                        "§e[传送] 正在准备目标区块 " + ready + "/" + p.chunks.size() + "（" + pct + "%）"));
            }
            // 区块全就绪 或者 达到超时（无论多少，直接传）
            if (ready < p.chunks.size() && p.tick < timeout) continue;

            doTeleport(player, p, ready);
            // Tickets are dropped only after the teleport, so the chunks stay held while the
            // player arrives.
            removeTickets(p);
            it.remove();
        }
    }

    /** 区块就绪或超时后执行真正的传送（INTERNAL 保护里触发原版 teleportTo）*/
    private static void doTeleport(ServerPlayer player, PendingTeleport p, int readyChunks) {
        INTERNAL.set(Boolean.TRUE);
        try {
            // The stored dimension, position and rotation are replayed exactly as they were first
            // requested.
            player.teleportTo(p.level, p.x, p.y, p.z, p.yRot, p.xRot);
        } catch (Throwable t) {
            TeleportOptimizeMod.LOGGER.error("[tpoptimize] 执行传送失败", t);
        } finally {
            // Resetting in finally keeps a thrown teleport from leaving the flag set, which would
            // let every later teleport on this thread bypass interception.
            INTERNAL.set(Boolean.FALSE);
        }

        // Compared against the current config value, so the timeout label follows the timeout in
        // effect now.
        boolean timeoutHit = p.tick >= TpOptimizeConfig.timeoutTicks.get();
        if (timeoutHit && TpOptimizeConfig.showProgress.get()) {
            player.sendSystemMessage(Component.literal("§c[传送] 区块加载已超时，启动强制传送"));
        }
        if (TpOptimizeConfig.showProgress.get()) {
            player.sendSystemMessage(Component.literal("§a[传送] 完成"));
        }
        if (TpOptimizeConfig.logTeleports.get()) {
            double realSeconds = (System.nanoTime() - p.startNanos) / 1e9;
            TeleportOptimizeMod.LOGGER.info("[tpoptimize] 传送完成 {}，真实耗时 {} 秒（{} tick），区块 {}/{} {}",
                    player.getName().getString(), fmt(realSeconds), p.tick,
                    readyChunks, p.chunks.size(), timeoutHit ? "【超时强制传送】" : "");
        }
    }

    private static String fmt(double v) {
        // One decimal place, formatted with the default locale.
        return String.format("%.1f", v);
    }

    /* ========================= 票据管理 ========================= */

    private static void addTickets(PendingTeleport p) {
        // The ticketsAdded flag pairs each add with exactly one remove, so the cleanup paths can
        // call removeTickets repeatedly without removing a ticket twice.
        if (p.ticketsAdded) return;
        // The center chunk serves as both the ticket position and the ticket value, and the same
        // pair must be passed to the remove call for it to match.
        p.level.getChunkSource().addRegionTicket(TP_TICKET, p.center, p.radius, p.center);
        p.ticketsAdded = true;
    }

    private static void removeTickets(PendingTeleport p) {
        if (!p.ticketsAdded) return;
        p.level.getChunkSource().removeRegionTicket(TP_TICKET, p.center, p.radius, p.center);
        p.ticketsAdded = false;
    }

    /* ========================= 玩家下线/指令 ========================= */

    /** 玩家下线时清掉他的票据，避免泄漏 */
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The entry is taken out of the map before its ticket is released, so the tick loop
            // cannot process it afterwards.
            PendingTeleport p = PENDING.remove(sp.getUUID());
            if (p != null) removeTickets(p);
        }
    }

    /** 服务器停止：清光队列，释放所有票据 */
    public static void clearAll(MinecraftServer server) {
        // Tickets are released for every entry before the map is emptied, since clearing first
        // would lose the references needed to remove them.
        PENDING.values().forEach(TeleportManager::removeTickets);
        PENDING.clear();
    }

    /**
     * 调试指令 /tpopt status：查看当前等待队列。
     */
    public static void registerCommand(RegisterCommandsEvent event) {
        // Bare /tpopt reports only the queue size; /tpopt status also lists each entry's
        // dimension, center chunk and ticks waited.
        event.getDispatcher().register(Commands.literal("tpopt")
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§e待处理传送: " + PENDING.size()), false);
                    return 1;
                })
                .then(Commands.literal("status").executes(ctx -> {
                    PENDING.forEach((id, p) -> {
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                "§7- " + id + " -> " + p.level.dimension().location()
                                        + " center=" + p.center.x + "," + p.center.z + " tick=" + p.tick), false);
                    });
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§e共 " + PENDING.size() + " 个进行中"), false);
                    return 1;
                }))
        );
    }

    /**
     * Region tickets of this type are ordered by the packed long of their ChunkPos value.
     */
    private static final TicketType<ChunkPos> TP_TICKET = TicketType.create(
            "tpoptimize_teleport",
            Comparator.comparingLong(ChunkPos::toLong)
    );

    /**
     * Holds only static state and methods, so no instances are created.
     */
    private TeleportManager() { }
}
