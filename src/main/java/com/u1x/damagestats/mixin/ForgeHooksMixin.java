/*
 * Hooks Forge's living-entity damage event dispatchers so AttackTraceManager can follow each stage
 * of an attack. In onLivingHurt and onLivingDamage, the event-bus post call is replaced with the
 * overload that takes a dispatcher, so each listener invocation goes through
 * AttackTraceManager::invokeEventListener. For hurt and damage, a HEAD hook reports the incoming
 * amount before any listener runs. A RETURN hook then reports the amount the hook method returns,
 * giving the manager a before and after value around the listeners. onLivingAttack gets only a
 * HEAD hook, with no return value.
 */
package com.u1x.damagestats.mixin;

import com.u1x.damagestats.trace.AttackTraceManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap is off because ForgeHooks and its methods use Forge's own names, which need no game-name
 * mapping.
 */
@Mixin(value = ForgeHooks.class, remap = false)
abstract class ForgeHooksMixin {
    @Redirect(
            method = {"onLivingHurt", "onLivingDamage"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"
            ),
            remap = false
    )
    private static boolean damagestats$postWithPerListenerTracing(IEventBus bus, Event event) {
        // Still returns post's boolean, so ForgeHooks handles cancellation exactly as before; only
        // the way each listener is called changes.
        return bus.post(event, AttackTraceManager::invokeEventListener);
    }

    @Inject(method = "onLivingAttack", at = @At("HEAD"))
    private static void damagestats$livingAttack(
            LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        AttackTraceManager.livingAttack(target, source, amount);
    }

    @Inject(method = "onLivingHurt", at = @At("RETURN"))
    private static void damagestats$livingHurt(
            LivingEntity target,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Float> cir) {
        // getReturnValueF reads the float onLivingHurt is about to return, which is the amount
        // after listeners may have changed it. At runtime this runs after the HEAD hook below,
        // whatever the declaration order.
        AttackTraceManager.livingHurt(target, source, amount, cir.getReturnValueF());
    }

    @Inject(method = "onLivingHurt", at = @At("HEAD"))
    private static void damagestats$livingHurtBegin(
            LivingEntity target,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Float> cir) {
        // Runs before the redirected post, so the manager has the starting amount before any
        // per-listener callbacks arrive.
        AttackTraceManager.livingHurtBegin(target, source, amount);
    }

    @Inject(method = "onLivingDamage", at = @At("RETURN"))
    private static void damagestats$livingDamage(
            LivingEntity target,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Float> cir) {
        // Same pairing as for hurt: the amount returned after damage listeners, matched with the
        // HEAD call below.
        AttackTraceManager.livingDamage(target, source, amount, cir.getReturnValueF());
    }

    @Inject(method = "onLivingDamage", at = @At("HEAD"))
    private static void damagestats$livingDamageBegin(
            LivingEntity target,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Float> cir) {
        AttackTraceManager.livingDamageBegin(target, source, amount);
    }
}
