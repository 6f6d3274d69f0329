/*
 * Traces real melee attacks against the test mobs and checks each recorded step as "STAGE
 * before>after sourceId". A listener registered on the Forge event bus plays another mod's part.
 * It can scale the hurt or damage amount of one target or cancel its hurt, so the tests can check
 * how the trace names it.
 */
package com.u1x.damagestats.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.u1x.damagestats.GameHarness;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AttackTraceTest extends GameHarness {
    /**
     * Registered once on the global event bus when the class loads and shared by every test.
     * resetListener restores its defaults after each test.
     */
    static final Listener LISTENER = new Listener();

    static {
        MinecraftForge.EVENT_BUS.register(LISTENER);
    }

    /** Another mod's listener: changes the hurt or damage amount of one mob, or cancels its hurt. */
    public static final class Listener {
        /**
         * While null, no entity matches, so the listener changes nothing.
         */
        LivingEntity target;
        float hurtFactor = 1F;
        float damageFactor = 1F;
        boolean cancel;

        @SubscribeEvent
        public void onHurt(LivingHurtEvent event) {
            if (event.getEntity() != target) return;
            // The amount is scaled before the cancel check, so a canceled hurt still carries the
            // scaled amount.
            event.setAmount(event.getAmount() * hurtFactor);
            if (cancel) event.setCanceled(true);
        }

        @SubscribeEvent
        public void onDamage(LivingDamageEvent event) {
            if (event.getEntity() == target) event.setAmount(event.getAmount() * damageFactor);
        }
    }

    @AfterEach
    void resetListener() {
        LISTENER.target = null;
        LISTENER.hurtFactor = 1F;
        LISTENER.damageFactor = 1F;
        LISTENER.cancel = false;
    }

    private DamageTrace attackZombie(String... setup) {
        // Switches tracing on and waits 20 ticks before the setup commands and the attack.
        play("/damagestats on", "wait 20");
        play(setup);
        play("attack zombie");
        // Null when no trace was recorded for the player.
        return TraceRepository.INSTANCE.latest(game.player().m_20148_());
    }

    private static List<String> steps(DamageTrace trace) {
        // Builds lines like "ARMOR 12>10.08 armor", using the formatter's number text.
        return trace.steps().stream().map(step -> step.stage() + " " + DamageTraceFormatter.number(step.before())
                + ">" + DamageTraceFormatter.number(step.after()) + " " + step.source().id()).toList();
    }

    @Test
    void attackWithSwordCriticalArmorAndAbsorptionIsTracedStepByStep() {
        // Base 1, sword +6 = 7, critical ×1.5 = 10.5, Sharpness II +1.5 = 12. With 10 armor
        // against 12 damage the factor is 1 − (10 − 12/2)/25 = 0.84, giving 10.08. Absorption 2
        // leaves 8.08.
        DamageTrace trace = attackZombie("hold diamond_sword sharpness 2", "fall", "armor zombie 10", "absorb zombie 2");

        assertEquals(List.of(
                "ATTACK_ATTRIBUTE 0>1 attack_damage_base",
                "ATTACK_ATTRIBUTE 1>7 minecraft:diamond_sword",
                "VANILLA_OR_FORGE_CRITICAL 7>10.5 critical_hit_event",
                "ENCHANTMENT_BONUS 10.5>12 enchantment_damage",
                "LIVING_ATTACK 12>12 living_attack",
                "ARMOR 12>10.08 armor",
                "ABSORPTION 10.08>8.08 absorption",
                "ACTUAL_HEALTH_LOSS 8.08>8.08 health"), steps(trace));
        // The first trace recorded in a fresh game gets sequence 1.
        assertEquals(1, trace.sequence());
        assertTrue(output.contains("[chat] [Damage #1] Diamond Sword → Zombie: 8.08"), output.toString());
    }

    @Test
    void cooldownAndResistanceAreSteps() {
        // The pig attack starts the cooldown and the zombie is hit only 3 ticks later. Cooldown
        // takes 1 to 0.592, and resistance then gives 0.592 × 0.6 = 0.3552.
        play("/damagestats on", "wait 20", "attack pig", "effect zombie resistance 1", "wait 3", "attack zombie");

        List<String> steps = steps(TraceRepository.INSTANCE.latest(game.player().m_20148_()));
        assertTrue(steps.contains("ATTACK_COOLDOWN 1>0.592 attack_cooldown"), steps.toString());
        assertTrue(steps.contains("MAGIC 0.592>0.3552 magic_mitigation"), steps.toString());
    }

    @Test
    void nothingIsRecordedWithTracingOff() {
        play("/damagestats on", "/damagestats off", "attack zombie");

        assertNull(TraceRepository.INSTANCE.latest(game.player().m_20148_()));
        assertTrue(output.stream().noneMatch(line -> line.contains("[Damage #")), output.toString());
    }

    @Test
    void hurtListenerThatChangesTheAmountIsNamedExactly() {
        // A hurt factor of 2 doubles the amount passed to the hurt event for the zombie only.
        LISTENER.target = game.mob("zombie");
        LISTENER.hurtFactor = 2F;
        DamageStep step = attackZombie().steps().stream()
                .filter(candidate -> candidate.stage() == DamageStage.LIVING_HURT_EVENT).findFirst().orElseThrow();

        // The step's source id is the listener's class name, then "#", then the method name.
        assertEquals(Listener.class.getName() + "#onHurt", step.source().id());
        assertEquals("event_listener", step.source().kind());
        assertEquals(AttributionConfidence.EXACT, step.confidence());
        assertEquals(2F, step.after() / step.before());
    }

    @Test
    void canceledHurtGivesTheCanceledSteps() {
        LISTENER.target = game.mob("zombie");
        LISTENER.cancel = true;
        DamageTrace trace = attackZombie();

        assertTrue(trace.canceledOrBlocked());
        // Steps three to five. The hurt step falls from 1 to 0. A separate canceled step with an
        // unknown source follows, and the health loss is 0.
        assertEquals(List.of("LIVING_HURT_EVENT 1>0 " + Listener.class.getName() + "#onHurt",
                        "CANCELED_OR_BLOCKED 1>0 unknown", "ACTUAL_HEALTH_LOSS 0>0 health"),
                steps(trace).subList(2, 5));
        // The zombie keeps all 20 health.
        assertEquals(20F, game.mob("zombie").m_21223_());
    }

    @Test
    void damageListenerChangeIsRecordedAtItsStage() {
        LISTENER.target = game.mob("zombie");
        LISTENER.damageFactor = 0.5F;

        // Halving at the damage event takes 1 to 0.5, and the health loss follows it.
        assertEquals(List.of("LIVING_DAMAGE_EVENT 1>0.5 " + Listener.class.getName() + "#onDamage",
                "ACTUAL_HEALTH_LOSS 0.5>0.5 health"), steps(attackZombie()).subList(2, 4));
    }

    @Test
    void hurtNotCausedByAPlayersAttackRecordsNothing() {
        play("/damagestats on");
        // The first source has no entities. In the second, the zombie attacks the pig. Neither
        // hurt comes from the player.
        game.mob("zombie").m_6469_(new DamageSource("generic", null, null), 5F);
        game.mob("pig").m_6469_(new DamageSource("mob_attack", game.mob("zombie"), game.mob("zombie")), 3F);

        // 20 − 5 = 15 shows that the hurt was applied, yet no trace is recorded.
        assertEquals(15F, game.mob("zombie").m_21223_());
        assertNull(TraceRepository.INSTANCE.latest(game.player().m_20148_()));
    }
}
