/*
 * Hooks only the teleportTo overload whose descriptor takes a ServerLevel, three doubles and two
 * floats, at its head, so the vanilla body runs only when TeleportManager.handle returns false.
 */
package com.elvero.tpoptimize.mixin;

import com.elvero.tpoptimize.TeleportManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 把 ServerPlayer#teleportTo 交给 TeleportManager.handle，被接管时取消原方法。 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDFF)V", at = @At("HEAD"), cancellable = true)
    private void tpoptimize$teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot,
                                       CallbackInfo ci) {
        // The cast through Object is needed because, to the compiler, the mixin class is not a
        // ServerPlayer. Once the mixin is applied, this is the player being teleported.
        if (TeleportManager.handle((ServerPlayer) (Object) this, level, x, y, z, yRot, xRot)) ci.cancel();
    }
}
