/*
 * Declares the server-side settings that TeleportManager reads on every call. A static block
 * builds all values on one ModConfigSpec.Builder and then freezes them into SPEC, which the mod
 * class registers. The values are read live through get(), so a reloaded config takes effect on
 * the next teleport or tick.
 */
package com.elvero.tpoptimize;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class TpOptimizeConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue enabled;
    public static final ModConfigSpec.BooleanValue interceptTeleportTo;

    public static final ModConfigSpec.IntValue chunkRadius;
    public static final ModConfigSpec.BooleanValue autoViewDistance;
    public static final ModConfigSpec.IntValue chunksPerTick;

    public static final ModConfigSpec.IntValue timeoutTicks;
    public static final ModConfigSpec.DoubleValue minDistance;
    public static final ModConfigSpec.BooleanValue showProgress;
    public static final ModConfigSpec.BooleanValue freezePlayer;
    public static final ModConfigSpec.BooleanValue logTeleports;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        enabled = b
                .comment("总开关。关闭后所有传送立即执行（恢复原版行为）。")
                .define("enabled", true);

        interceptTeleportTo = b
                .comment("是否拦截 ServerPlayer#teleportTo（覆盖 /tp 和绝大多数模组传送）。")
                .define("interceptTeleportTo", true);

        // Accepted values are 0 to 16; 0 leaves only the target chunk itself as the ticket center.
        chunkRadius = b
                .comment("目标位置周围预加载的区块半径（以区块为单位）。",
                        "3 = 7x7 = 49 个，5 = 11x11 = 121 个，12 = 25x25 = 625 个。",
                        "实测：625 个区块在全新区域 10 秒都生成不完，只会白等到超时；",
                        "建议 3~5，剩下的交给玩家到达后原版自己异步加载。")
                .defineInRange("chunkRadius", 5, 0, 16);

        autoViewDistance = b
                .comment("自动按服务器视距（integrated server 即客户端渲染距离）覆盖预加载半径。",
                        "实测开启后半径会到 12（625 个区块），全新区域必然超时，不建议开。")
                .define("autoViewDistance", false);

        chunksPerTick = b
                .comment("保留参数：目前主线程只做只读轮询，加载由区块调度器异步完成，",
                        "本项目前不再限制加载速度。")
                .defineInRange("chunksPerTick", 8, 1, 64);

        // The range is 20 to 1200 ticks, so the wait is always between 1 and 60 seconds at 20
        // ticks per second.
        timeoutTicks = b
                .comment("最长等待多少 tick（20 tick = 1 秒）。超时后强制传送，避免玩家卡死。",
                        "建议 100（5 秒）：生成不过来的区域再等也没意义。")
                .defineInRange("timeoutTicks", 100, 20, 20 * 60);

        // Applied only when the source and target dimension are the same object; cross-dimension
        // teleports are always considered for deferral.
        minDistance = b
                .comment("同维度内、距离小于该值（格）的传送不做延迟（直接执行）。")
                .defineInRange("minDistance", 64.0, 0.0, 1024.0);

        showProgress = b
                .comment("等待期间在物品栏上方显示进度提示。")
                .define("showProgress", true);

        // When on, the tick loop zeroes the player's velocity every tick while the teleport waits.
        freezePlayer = b
                .comment("等待期间冻结玩家移动（防止边加载边跑动导致票据变化）。")
                .define("freezePlayer", false);

        logTeleports = b
                .comment("在日志里记录每次被推迟的传送（拦截、完成、等待了多少 tick）。",
                        "排查问题时建议开启。")
                .define("logTeleports", true);

        // Every define call must come before build, because SPEC is produced from whatever the
        // builder holds at this point.
        SPEC = b.build();
    }

    private TpOptimizeConfig() { }
}
