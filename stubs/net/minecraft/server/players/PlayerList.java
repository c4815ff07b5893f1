// Stand-in for Minecraft 1.21.1: online players; remove fires the logout event, as NeoForge's does.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new HashMap<>();
    private int viewDistance = 10;

    public ServerPlayer getPlayer(UUID id) { return players.get(id); }
    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int viewDistance) { this.viewDistance = viewDistance; }

    /**
     * Unlike NeoForge, no PlayerLoggedInEvent is posted here.
     */
    public void placeNewPlayer(ServerPlayer player) {
        player.connection = new Object();
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
        player.connection = null;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }
}
