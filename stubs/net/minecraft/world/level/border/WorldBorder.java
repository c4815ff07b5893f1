// Stand-in for Minecraft 1.21.1: the default border around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos pos) { return Math.max(Math.abs(pos.x() + 0.5), Math.abs(pos.z() + 0.5)) < 59_999_968 / 2; }
}
