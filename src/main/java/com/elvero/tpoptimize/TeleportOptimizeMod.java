/*
 * Mod entry point: registers the server config spec and wires four game-bus events to
 * TeleportManager, namely the pre-tick poll, command registration, logout cleanup and server-stop
 * cleanup.
 */
package com.elvero.tpoptimize;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TeleportOptimizeMod.MODID)
public class TeleportOptimizeMod {

    public static final String MODID = "tpoptimize";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);


    public TeleportOptimizeMod(IEventBus modBus, ModContainer container) {
        // A SERVER config is loaded per world, so the TpOptimizeConfig values are read at use time
        // rather than cached here.
        container.registerConfig(ModConfig.Type.SERVER, TpOptimizeConfig.SPEC);

        // The queue is polled at the start of each server tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre event) -> TeleportManager.onServerTick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> TeleportManager.registerCommand(event));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> TeleportManager.onPlayerLogout(event));
        // Releases every ticket still held before the server shuts down.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> TeleportManager.clearAll(event.getServer()));

        LOGGER.info("[tpoptimize] 已加载");
    }
}
