// Stand-in for NeoForge 21.1.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerTickEvent {
    /**
     * Unlike NeoForge, where Pre subclasses ServerTickEvent, this stub's Pre extends Event
     * directly.
     */
    public static class Pre extends Event {
        private final MinecraftServer server;

        public Pre(MinecraftServer server) { this.server = server; }
        public MinecraftServer getServer() { return server; }
    }
}
