// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * This is not an event here; NeoForge's PlayerEvent is one.
 */
public class PlayerEvent {
    public static class PlayerLoggedOutEvent extends Event {
        private final Player player;

        public PlayerLoggedOutEvent(Player player) { this.player = player; }
        public Player getEntity() { return player; }
    }
}
