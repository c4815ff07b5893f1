// Stand-in for Minecraft 1.21.1: levels by id; a tick fires ServerTickEvent.Pre, then levels load chunks.
package net.minecraft.server;

import java.util.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer() {
        for (String id : List.of("overworld", "the_nether", "the_end")) levels.put(id, new ServerLevel(this, "minecraft:" + id));
    }

    public ServerLevel getLevel(String id) { return levels.get(id); }
    public PlayerList getPlayerList() { return playerList; }

    /**
     * Unlike NeoForge, no ServerTickEvent.Post follows the level step.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        levels.values().forEach(level -> level.getChunkSource().tick());
    }
}
