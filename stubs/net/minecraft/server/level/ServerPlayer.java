// Stand-in for Minecraft 1.21.1: a player's name, place and health; messages are printed.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public Object connection; // the network connection: set while online
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private ServerLevel level;
    private double x, y = 64, z;
    private float yRot, xRot, health = 20;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);

    public ServerPlayer(String name, ServerLevel level) { this.name = name; this.level = level; }
    public ServerLevel level() { return level; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public double getX() { return x; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setHealth(float health) { this.health = health; }
    public boolean isDeadOrDying() { return health <= 0; }
    /**
     * Health alone decides here; Minecraft's isAlive also requires that the entity not be removed.
     */
    public boolean isAlive() { return health > 0; }
    public double distanceToSqr(double x, double y, double z) { return Math.pow(this.x - x, 2) + Math.pow(this.y - y, 2) + Math.pow(this.z - z, 2); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void sendSystemMessage(Component message) { System.out.println("<" + name + "> " + message.getString()); }

    /**
     * This only prints and sets the fields; Minecraft's version also moves the player between
     * levels and updates the client.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        System.out.printf("Teleported %s to %s %.1f %.1f %.1f%n", name, level.dimension().location(), x, y, z);
        this.level = level; this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot;
    }
}
