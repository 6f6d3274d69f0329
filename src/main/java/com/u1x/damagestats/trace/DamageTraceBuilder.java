/*
 * Builds an ordered list of DamageStep entries for one player attack on one target, tracing how
 * the damage amount changes from the attacker's attribute value to the target's observed loss. The
 * constructor freezes attacker and target readings. bindPrimary fixes the DamageSource once and
 * replays the attack-damage construction. Later record* and checkpoint calls from event hooks
 * append pipeline steps, and finish turns everything into a DamageTrace. Fields holding NaN mean
 * "not reported yet". recordCritical must run before bindPrimary for a critical step to appear,
 * because the construction is built inside bindPrimary.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Each instance covers a single attack: traceId is fresh per instance, and primarySource can be
 * bound only once.
 */
final class DamageTraceBuilder {
    /**
     * Tolerance for float comparisons, so differences of 0.0001 or less count as no change; for
     * example 5.00005 against 5.0 adds no step.
     */
    private static final float EPSILON = 1.0E-4f;

    private final UUID traceId = UUID.randomUUID();
    private final Player attacker;
    private final Entity target;
    private final ContributionSource weapon;
    private final long gameTime;
    private final float healthBefore;
    private final AttributeSnapshot attackAttribute;
    private final float cooldown;
    private final float enchantmentBonus;
    private final GenericSourceInference.Context inferenceContext;
    /**
     * Steps are appended in call order, and that order is the order handed to DamageTrace.
     */
    private final List<DamageStep> steps = new ArrayList<>();

    private DamageSource primarySource;
    private float criticalModifier = 1.0f;
    private boolean criticalActive;
    private ApothicAttribution.Attribution criticalAttribution;
    private float livingAttackAmount;
    /**
     * NaN until recordHurt runs; latestObservedDamage and finish test for NaN to find the latest
     * stage that actually reported.
     */
    private float hurtEventAfter = Float.NaN;
    /**
     * Running amount for sampled hurt checkpoints. It stays NaN until beginHurtCheckpoints, and
     * recordHurtCheckpoint ignores calls while it is NaN.
     */
    private float hurtCheckpointAmount = Float.NaN;
    private boolean hurtCheckpointCaptured;
    /**
     * Shared by recordArmor and recordMagic, so the later call wins; recordDamageEvent uses it as
     * the amount before absorption.
     */
    private float mitigationAfter = Float.NaN;
    private float damageEventAfter = Float.NaN;
    private float damageCheckpointAmount = Float.NaN;
    private boolean damageCheckpointCaptured;
    /**
     * Once a per-listener step has been recorded for an event, the coarser checkpoint and
     * whole-event steps for that event are suppressed, so the same change is not counted twice.
     */
    private boolean exactHurtListenerCaptured;
    private boolean exactDamageListenerCaptured;

    /**
     * All readings here are frozen at construction, so buildAttackConstruction later works from
     * the attacker's state at this moment, not at bind time. healthBefore is 0 for a target that
     * is not a LivingEntity.
     */
    DamageTraceBuilder(Player attacker, Entity target) {
        this.attacker = attacker;
        this.target = target;
        this.weapon = AttributeSnapshot.itemSource(attacker.m_21205_(), "mainhand");
        this.gameTime = attacker.m_9236_().m_46467_();
        this.healthBefore = target instanceof LivingEntity living ? living.m_21223_() : 0.0f;
        this.attackAttribute = AttributeSnapshot.attackDamage(attacker);
        this.cooldown = attacker.m_36403_(0.5f);
        this.enchantmentBonus = target instanceof LivingEntity living
                ? EnchantmentHelper.m_44833_(attacker.m_21205_(), living.m_6336_())
                : EnchantmentHelper.m_44833_(attacker.m_21205_(), MobType.f_21640_);
        this.inferenceContext = GenericSourceInference.capture(attacker, target);
    }

    Player attacker() {
        return attacker;
    }

    Entity target() {
        return target;
    }

    /**
     * Before bindPrimary, primarySource is null, so any non-null source fails to match.
     */
    boolean matches(LivingEntity entity, DamageSource source) {
        return target == entity && sameSource(primarySource, source);
    }

    /**
     * Returns false and records nothing for a different entity or a second call. Construction
     * steps go in first, then a LIVING_ATTACK marker whose before and after are both the observed
     * amount, carrying the damage type id.
     */
    boolean bindPrimary(LivingEntity entity, DamageSource source, float amount) {
        if (target != entity || primarySource != null) {
            return false;
        }
        primarySource = source;
        livingAttackAmount = amount;
        buildAttackConstruction(amount);
        steps.add(step(DamageStage.LIVING_ATTACK, amount, amount,
                ContributionSource.vanilla("living_attack", tr("source.living_attack")),
                AttributionConfidence.EXACT, damageType(source)));
        return true;
    }

    /**
     * Only read by buildAttackConstruction, so values recorded after bindPrimary do not affect the
     * trace.
     */
    void recordCritical(float modifier, boolean active, ApothicAttribution.Attribution attribution) {
        this.criticalModifier = modifier;
        this.criticalActive = active;
        this.criticalAttribution = attribution;
    }

    /**
     * hurtEventAfter is stored before any early return, so finish still sees the hurt result even
     * when no step is added. If no exact listener and no checkpoint covered the event, the full
     * before-to-after change goes to Apothic attribution when hurtEvent recognises it, otherwise
     * to an unknown multi-listener step.
     */
    void recordHurt(float before, float after) {
        hurtEventAfter = after;
        if (exactHurtListenerCaptured) {
            return;
        }
        if (hurtCheckpointCaptured) {
            // Only the change after the last checkpoint is left to report. For example, a
            // checkpoint of 8 and an after of 6 produce a tail step from 8 to 6.
            addChanged(DamageStage.LIVING_HURT_EVENT, hurtCheckpointAmount, after,
                    new ContributionSource("unknown", "event_priority", "living_hurt_tail",
                            tr("source.living_hurt_tail")), AttributionConfidence.UNKNOWN,
                    tr("note.possible_lowest_after_sampler"));
            // Moving the checkpoint to after stops a repeated call from reporting the same tail
            // again.
            hurtCheckpointAmount = after;
            return;
        }
        ApothicAttribution.Attribution apothic = ApothicAttribution.hurtEvent(attacker, before, after);
        if (apothic != null) {
            addChanged(DamageStage.LIVING_HURT_EVENT, before, after,
                    apothic.source(), apothic.confidence(), apothic.note());
        } else {
            addChanged(DamageStage.LIVING_HURT_EVENT, before, after,
                    new ContributionSource("forge", "event", "living_hurt",
                            tr("source.living_hurt_modification")),
                    AttributionConfidence.UNKNOWN, tr("note.multiple_listeners"));
        }
    }

    void recordArmor(float before, float after) {
        mitigationAfter = after;
        addChanged(DamageStage.ARMOR, before, after,
                new ContributionSource("minecraft", "pipeline_stage", "armor", tr("source.armor")),
                AttributionConfidence.EXACT, tr("note.exact_io_algorithm_may_be_modified"));
    }

    void recordMagic(float before, float after) {
        mitigationAfter = after;
        addChanged(DamageStage.MAGIC, before, after,
                new ContributionSource("minecraft", "pipeline_stage", "magic_mitigation",
                        tr("source.magic")),
                AttributionConfidence.EXACT, tr("note.exact_io_algorithm_may_be_modified"));
    }

    void recordDamageEvent(float before, float after) {
        // Absorption is inferred from the gap between the last mitigation output, or the hurt
        // result if mitigation never reported, and this event's input. For example, armor output 6
        // and a damage-event before of 4 give an ABSORPTION step from 6 to 4. Only decreases are
        // recorded.
        float beforeAbsorption = !Float.isNaN(mitigationAfter) ? mitigationAfter : hurtEventAfter;
        if (!Float.isNaN(beforeAbsorption) && before < beforeAbsorption - EPSILON) {
            addChanged(DamageStage.ABSORPTION, beforeAbsorption, before,
                    ContributionSource.vanilla("absorption", tr("source.absorption")),
                    AttributionConfidence.INFERRED, tr("note.absorption_inferred"));
        }
        // Stored before the early returns so latestObservedDamage prefers it over every earlier
        // stage.
        damageEventAfter = after;
        if (exactDamageListenerCaptured) {
            return;
        }
        if (damageCheckpointCaptured) {
            addChanged(DamageStage.LIVING_DAMAGE_EVENT, damageCheckpointAmount, after,
                    new ContributionSource("unknown", "event_priority", "living_damage_tail",
                            tr("source.living_damage_tail")), AttributionConfidence.UNKNOWN,
                    tr("note.possible_lowest_after_sampler"));
            damageCheckpointAmount = after;
            return;
        }
        addChanged(DamageStage.LIVING_DAMAGE_EVENT, before, after,
                new ContributionSource("forge", "event", "living_damage",
                        tr("source.living_damage_modification")),
                AttributionConfidence.UNKNOWN, tr("note.multiple_listeners"));
    }

    DamageTrace finish() {
        // Loss is clamped at zero, so healing between construction and finish shows as 0 rather
        // than a negative number.
        float actualLoss = target instanceof LivingEntity living
                ? Math.max(0.0f, healthBefore - living.m_21223_())
                : 0.0f;
        float calculated = latestObservedDamage();
        // An unbound trace is canceled. A bound one counts as canceled only when both the computed
        // and the actual values are at or below EPSILON.
        boolean canceled = primarySource == null
                || (calculated <= EPSILON && actualLoss <= EPSILON);
        // Bound, but the damage event never reported. A positive hurt result means the pipeline
        // ended early without being canceled. Otherwise the whole attack amount is shown dropping
        // to 0.
        if (primarySource != null && Float.isNaN(damageEventAfter)) {
            if (!Float.isNaN(hurtEventAfter) && hurtEventAfter > EPSILON) {
                steps.add(step(DamageStage.PIPELINE_TERMINATED, hurtEventAfter, hurtEventAfter,
                        ContributionSource.unknown(tr("source.pipeline_terminated")),
                        AttributionConfidence.INFERRED,
                        tr("note.custom_health_proxy")));
                canceled = false;
            } else {
                steps.add(step(DamageStage.CANCELED_OR_BLOCKED, livingAttackAmount, 0.0f,
                        ContributionSource.unknown(tr("source.canceled")),
                        AttributionConfidence.INFERRED,
                        tr("note.never_entered_final_damage")));
            }
        }
        // Closing comparison of computed damage against real loss. A loss of 0 with positive
        // damage gets the health_not_exposed note; damage 10 with loss 4 gets the
        // overkill_or_prevented note.
        steps.add(step(DamageStage.ACTUAL_HEALTH_LOSS, calculated, actualLoss,
                ContributionSource.vanilla("health", tr("source.actual_health_loss")),
                AttributionConfidence.EXACT,
                actualLoss <= EPSILON && calculated > EPSILON
                        ? tr("note.health_not_exposed")
                        : calculated > actualLoss + EPSILON
                        ? tr("note.overkill_or_prevented") : ""));
        return new DamageTrace(traceId, 0L, attacker.m_20148_(), attacker.m_36316_().getName(),
                target.m_19879_(), target.m_5446_().getString(), weapon, gameTime, calculated,
                actualLoss, canceled, steps);
    }

    /**
     * Replays the attribute formula in phases: base value, then every ADDITION, then each
     * MULTIPLY_BASE adding additionBase times its amount, then each MULTIPLY_TOTAL scaling by 1
     * plus its amount. Example: base 1, +6 gives 7; a base multiplier of 0.5 gives 7 + 3.5 = 10.5;
     * a total multiplier of 0.2 gives 12.6. Cooldown, critical and enchantment follow. Any gap
     * from the observed amount becomes a residual step.
     */
    private void buildAttackConstruction(float observedAmount) {
        float value = (float) attackAttribute.baseValue();
        steps.add(step(DamageStage.ATTACK_ATTRIBUTE, 0.0f, value,
                ContributionSource.vanilla("attack_damage_base", tr("source.attack_damage_base")),
                AttributionConfidence.EXACT, ""));

        List<AttributeSnapshot.ModifierSnapshot> modifiers =
                new ArrayList<>(attackAttribute.modifiers());
        // The sort is stable, so modifiers with the same operation keep their snapshot order. Each
        // loop below also filters by operation.
        modifiers.sort(Comparator.comparingInt(m -> m.operation().ordinal()));
        for (AttributeSnapshot.ModifierSnapshot modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADDITION) {
                float next = value + (float) modifier.amount();
                steps.add(step(DamageStage.ATTACK_ATTRIBUTE, value, next, modifier.source(),
                        modifier.source().modId().equals("unknown")
                                ? AttributionConfidence.UNKNOWN : AttributionConfidence.EXACT,
                        DamageStatsText.encodedOperation("add",
                        "note.attribute.addition", signed((float) modifier.amount()),
                        modifier.name(), modifier.id())));
                value = next;
            }
        }
        // Frozen after the additions, so base multipliers add up linearly instead of compounding
        // on each other.
        double additionBase = value;
        for (AttributeSnapshot.ModifierSnapshot modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                float next = value + (float) (additionBase * modifier.amount());
                steps.add(step(DamageStage.ATTACK_ATTRIBUTE, value, next, modifier.source(),
                        modifier.source().modId().equals("unknown")
                                ? AttributionConfidence.UNKNOWN : AttributionConfidence.EXACT,
                        DamageStatsText.encodedOperation("add",
                        "note.attribute.multiply_base", signed((float) modifier.amount()),
                        signed(next - value), modifier.name(), modifier.id())));
                value = next;
            }
        }
        for (AttributeSnapshot.ModifierSnapshot modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                float next = value * (1.0f + (float) modifier.amount());
                steps.add(step(DamageStage.ATTACK_ATTRIBUTE, value, next, modifier.source(),
                        modifier.source().modId().equals("unknown")
                                ? AttributionConfidence.UNKNOWN : AttributionConfidence.EXACT,
                        DamageStatsText.encodedOperation("multiply",
                                "note.attribute.multiply_total",
                                DamageTraceFormatter.number(1.0f + (float) modifier.amount()),
                                modifier.name(), modifier.id())));
                value = next;
            }
        }

        // Scales by 0.2 + 0.8·c². A cooldown of 0.5 gives a factor of 0.4, so 12.6 becomes 5.04; a
        // full cooldown of 1 leaves the value unchanged.
        float cooled = value * (0.2f + cooldown * cooldown * 0.8f);
        addChanged(DamageStage.ATTACK_COOLDOWN, value, cooled,
            ContributionSource.vanilla("attack_cooldown", tr("source.attack_cooldown")),
            AttributionConfidence.EXACT,
            tr("note.cooldown_strength", DamageTraceFormatter.number(cooldown)));
        value = cooled;

        // Skipped for a modifier of exactly 1, since that would be a no-op step. Falls back to a
        // vanilla CriticalHitEvent attribution when none was recorded.
        if (criticalActive && criticalModifier != 1.0f) {
            float critical = value * criticalModifier;
            ApothicAttribution.Attribution attribution = criticalAttribution != null
                    ? criticalAttribution
                    : new ApothicAttribution.Attribution(ContributionSource.vanilla(
                    "critical_hit_event", tr("source.critical")),
                    AttributionConfidence.EXACT,
                    "CriticalHitEvent ×" + DamageTraceFormatter.number(criticalModifier));
            addChanged(DamageStage.VANILLA_OR_FORGE_CRITICAL, value, critical,
                    attribution.source(), attribution.confidence(), attribution.note());
            value = critical;
        }

        // The bonus is scaled linearly by cooldown, not squared; a bonus of 2.5 at cooldown 0.5
        // adds 1.25.
        float enchantment = enchantmentBonus * cooldown;
        if (Math.abs(enchantment) > EPSILON) {
            float next = value + enchantment;
            steps.add(step(DamageStage.ENCHANTMENT_BONUS, value, next,
                    ContributionSource.vanilla("enchantment_damage",
                            tr("source.enchantment_damage")),
                    AttributionConfidence.EXACT, ""));
            value = next;
        }

        // Whatever the replay cannot explain is recorded as an unknown residual, so the steps
        // still end at the observed amount.
        if (Math.abs(value - observedAmount) > EPSILON) {
            steps.add(step(DamageStage.ATTACK_CONSTRUCTION_RESIDUAL, value, observedAmount,
                    ContributionSource.unknown(tr("source.attack_residual")),
                    AttributionConfidence.UNKNOWN,
                    tr("note.direct_player_attack_injection")));
        }
    }

    /**
     * Drops changes within EPSILON. Marker steps that must appear even without a change call
     * steps.add directly instead.
     */
    private void addChanged(DamageStage stage, float before, float after, ContributionSource source,
                            AttributionConfidence confidence, String note) {
        if (Math.abs(before - after) > EPSILON) {
            steps.add(step(stage, before, after, source, confidence, note));
        }
    }

    private static DamageStep step(DamageStage stage, float before, float after,
                                   ContributionSource source,
                                   AttributionConfidence confidence, String note) {
        return new DamageStep(stage, before, after, source,
                confidence, note);
    }

    /**
     * Handles only LivingHurtEvent and LivingDamageEvent; other events return with no effect. A
     * step is added when the amount changed or the cancel state flipped. A canceled state counts
     * as 0, so a listener that cancels at 5 shows as 5 to 0. A non-null inference replaces the
     * source and forces INFERRED confidence.
     */
    void recordEventListener(Event event, float before, boolean canceledBefore,
                             ContributionSource source,
                             AttributionConfidence sourceConfidence,
                             String listenerDescription, String attributionNote) {
        float after;
        DamageStage stage;
        if (event instanceof LivingHurtEvent hurt) {
            after = hurt.getAmount();
            stage = DamageStage.LIVING_HURT_EVENT;
        } else if (event instanceof LivingDamageEvent damage) {
            after = damage.getAmount();
            stage = DamageStage.LIVING_DAMAGE_EVENT;
        } else {
            return;
        }
        boolean canceledAfter = event.isCancelable() && event.isCanceled();
        if (Math.abs(before - after) <= EPSILON && canceledBefore == canceledAfter) {
            return;
        }
        float effectiveBefore = canceledBefore ? 0.0f : before;
        float effectiveAfter = canceledAfter ? 0.0f : after;
        AttributionConfidence confidence = sourceConfidence;
        String inferenceNote = "";
        GenericSourceInference.Result inference =
                GenericSourceInference.infer(source, inferenceContext);
        if (inference != null) {
            source = inference.source();
            confidence = AttributionConfidence.INFERRED;
            inferenceNote = inference.note();
        }
        MutableComponent noteComponent = DamageStatsText.text(
                "note.actual_listener", listenerDescription);
        appendNote(noteComponent, attributionNote);
        appendNote(noteComponent, inferenceNote);
        if (canceledBefore != canceledAfter) {
            appendNote(noteComponent, tr(canceledAfter
                    ? "note.event_canceled" : "note.event_restored"));
        }
        String note = DamageStatsText.encodedComponent(noteComponent);
        steps.add(step(stage, effectiveBefore, effectiveAfter,
                source, confidence, note));
        // The checkpoint takes the raw amount, not the zeroed canceled value, so later sampling
        // continues from the event's real amount.
        if (stage == DamageStage.LIVING_HURT_EVENT) {
            exactHurtListenerCaptured = true;
            hurtCheckpointAmount = after;
        } else {
            exactDamageListenerCaptured = true;
            damageCheckpointAmount = after;
        }
    }

    boolean hasDamageEntry() {
        return primarySource != null;
    }

    /**
     * Starts a fresh checkpoint chain; until the first recordDamageCheckpoint, recordDamageEvent
     * reports the full change.
     */
    void beginDamageCheckpoints(float amount) {
        damageCheckpointAmount = amount;
        damageCheckpointCaptured = false;
    }

    /**
     * Each interval is charged with the change since the previous checkpoint. The amount still
     * advances when an exact listener suppressed the step, keeping later intervals aligned.
     */
    void recordDamageCheckpoint(float amount, String interval, String candidates) {
        if (Float.isNaN(damageCheckpointAmount)) {
            return;
        }
        float before = damageCheckpointAmount;
        if (!exactDamageListenerCaptured && Math.abs(before - amount) > EPSILON) {
            steps.add(step(DamageStage.LIVING_DAMAGE_EVENT, before, amount,
                    new ContributionSource("unknown", "event_priority",
                            "living_damage_" + interval,
                            tr("source.living_damage_interval", interval)),
                    AttributionConfidence.UNKNOWN,
                    tr("note.possible_classes",
                            DamageStatsText.component(candidates))));
        }
        damageCheckpointAmount = amount;
        damageCheckpointCaptured = true;
    }

    void beginHurtCheckpoints(float amount) {
        hurtCheckpointAmount = amount;
        hurtCheckpointCaptured = false;
    }

    /**
     * Same chaining as the damage checkpoints, but tries Apothic attribution first and appends the
     * sample interval to its note.
     */
    void recordHurtCheckpoint(float amount, String interval, String candidates) {
        if (Float.isNaN(hurtCheckpointAmount)) {
            return;
        }
        float before = hurtCheckpointAmount;
        if (!exactHurtListenerCaptured && Math.abs(before - amount) > EPSILON) {
            ApothicAttribution.Attribution apothic =
                    ApothicAttribution.hurtEvent(attacker, before, amount);
            if (apothic != null) {
                steps.add(step(DamageStage.LIVING_HURT_EVENT, before, amount,
                        apothic.source(), apothic.confidence(),
                        appendEncoded(apothic.note(),
                                DamageStatsText.text("note.sample_interval", interval))));
            } else {
                steps.add(step(DamageStage.LIVING_HURT_EVENT, before, amount,
                        new ContributionSource("unknown", "event_priority",
                                "living_hurt_" + interval,
                                tr("source.living_hurt_interval", interval)),
                        AttributionConfidence.UNKNOWN,
                        tr("note.possible_classes",
                                DamageStatsText.component(candidates))));
            }
        }
        hurtCheckpointAmount = amount;
        hurtCheckpointCaptured = true;
    }

    /**
     * Returns the most downstream reported amount, clamped at 0, in this order: damage event, then
     * mitigation, then hurt event, then the bound attack amount.
     */
    private float latestObservedDamage() {
        if (!Float.isNaN(damageEventAfter)) {
            return Math.max(0.0f, damageEventAfter);
        }
        if (!Float.isNaN(mitigationAfter)) {
            return Math.max(0.0f, mitigationAfter);
        }
        if (!Float.isNaN(hurtEventAfter)) {
            return Math.max(0.0f, hurtEventAfter);
        }
        return Math.max(0.0f, livingAttackAmount);
    }

    /**
     * Identical references match, including two nulls. Otherwise the m_269150_ values must be
     * equal and m_7639_ and m_7640_ must be the same objects.
     */
    private static boolean sameSource(DamageSource first, DamageSource second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.m_269150_().equals(second.m_269150_())
                && first.m_7639_() == second.m_7639_()
                && first.m_7640_() == second.m_7640_();
    }

    /**
     * Zero also gets a leading "+".
     */
    private static String signed(float value) {
        return (value >= 0 ? "+" : "") + DamageTraceFormatter.number(value);
    }

    /**
     * Returns an encoded translation string rather than display text, so notes and names are
     * stored in encoded form.
     */
    private static String tr(String path, Object... arguments) {
        return DamageStatsText.encoded(path, arguments);
    }

    /**
     * Null or blank input is skipped, so no separator is left dangling.
     */
    private static void appendNote(MutableComponent target, String encodedOrLiteral) {
        if (encodedOrLiteral == null || encodedOrLiteral.isBlank()) {
            return;
        }
        target.m_7220_(DamageStatsText.text("note.separator"));
        target.m_7220_(DamageStatsText.component(encodedOrLiteral));
    }

    /**
     * Re-encodes the joined component so the result can be stored as a step note.
     */
    private static String appendEncoded(String encodedOrLiteral, MutableComponent suffix) {
        MutableComponent result = DamageStatsText.component(encodedOrLiteral);
        result.m_7220_(DamageStatsText.text("note.separator")).m_7220_(suffix);
        return DamageStatsText.encodedComponent(result);
    }

    /**
     * Falls back to "unknown" when the key optional is empty.
     */
    private static String damageType(DamageSource source) {
        return source.m_269150_().m_203543_().map(key -> key.m_135782_().toString()).orElse("unknown");
    }
}
