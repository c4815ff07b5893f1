// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.level;

import java.util.Comparator;

public record TicketType<T>(String name) {
    /**
     * The comparator is ignored; Minecraft uses it to order tickets.
     */
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name); }
}
