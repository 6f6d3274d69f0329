/*
 * Brackets LivingEntity.hurt with begin and finish calls to AttackTraceManager. Inside
 * actuallyHurt, the armor and magic reduction calls are replaced by calls to the shadowed methods,
 * so each reduction's input and output are recorded. The begin call opens the pipeline for an
 * entity, source and amount. The armor and magic records are made between begin and finish,
 * whenever actuallyHurt runs inside hurt.
 */
package com.u1x.damagestats.mixin;

import com.u1x.damagestats.trace.AttackTraceManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {
    @Shadow
    protected abstract float m_21161_(DamageSource source, float amount);

    @Shadow
    protected abstract float m_6515_(DamageSource source, float amount);

    @Inject(method = "hurt", at = @At("HEAD"))
    private void damagestats$beginDamagePipeline(
            DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not a LivingEntity at
        // compile time; at runtime this is the entity being hurt.
        AttackTraceManager.beginDamagePipeline((LivingEntity) (Object) this, source, amount);
    }

    @Inject(method = "hurt", at = @At("RETURN"))
    private void damagestats$finishDamagePipeline(
            DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // A RETURN injection is placed before every return in hurt, including early ones, so the
        // pipeline is closed on each exit path.
        AttackTraceManager.finishDamagePipeline();
    }

    @Redirect(
            method = "actuallyHurt",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getDamageAfterArmorAbsorb(Lnet/minecraft/world/damagesource/DamageSource;F)F"
            )
    )
    private float damagestats$captureArmorAtUse(
            LivingEntity self, DamageSource source, float amount) {
        // The reduction is computed once through the shadowed method, so the value recorded and
        // the value handed back to actuallyHurt are the same number.
        float adjusted = m_21161_(source, amount);
        AttackTraceManager.armor((LivingEntity) (Object) this, source, amount, adjusted);
        return adjusted;
    }

    @Redirect(
            method = "actuallyHurt",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;getDamageAfterMagicAbsorb(Lnet/minecraft/world/damagesource/DamageSource;F)F"
            )
    )
    private float damagestats$captureMagicAtUse(
            LivingEntity self, DamageSource source, float amount) {
        // Same pattern as armor: one computation, recorded with the pre-reduction amount and then
        // returned unchanged.
        float adjusted = m_6515_(source, amount);
        AttackTraceManager.magic((LivingEntity) (Object) this, source, amount, adjusted);
        return adjusted;
    }
}
