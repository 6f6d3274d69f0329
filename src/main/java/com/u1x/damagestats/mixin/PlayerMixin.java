/*
 * Hooks Player.attack so that AttackTraceManager.begin runs before its body and
 * AttackTraceManager.finish runs before each of its returns, both with the attacking player and
 * the target; an exception thrown out of attack skips finish.
 */
package com.u1x.damagestats.mixin;

import com.u1x.damagestats.trace.AttackTraceManager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
abstract class PlayerMixin {
    @Inject(method = "attack", at = @At("HEAD"))
    private void damagestats$beginAttack(Entity target, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a Player subtype at
        // compile time.
        AttackTraceManager.begin((Player) (Object) this, target);
    }

    @Inject(method = "attack", at = @At("RETURN"))
    private void damagestats$finishAttack(Entity target, CallbackInfo ci) {
        AttackTraceManager.finish((Player) (Object) this, target);
    }
}
