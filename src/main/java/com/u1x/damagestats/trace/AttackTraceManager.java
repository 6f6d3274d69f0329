/*
 * Tracks, per thread, which damage trace is being built while a player's attack and its damage
 * pipeline run, and routes each hook to that trace. Four thread-local stacks work together. The
 * top of ACTIVE is the current DamageTraceBuilder. ATTACK_SCOPES and DAMAGE_SCOPES remember which
 * begin call opened or joined a builder, so the matching finish can close it.
 * EVENT_LISTENER_SCOPES brackets each Forge listener to measure what it changed. Begin and finish
 * calls must pair in nested order, and a builder is stored in TraceRepository only when it is
 * popped from the top holding a damage entry.
 */
package com.u1x.damagestats.trace;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;

import org.slf4j.Logger;

public final class AttackTraceManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Stack of traces under construction, whose top is the current trace; being thread-local, each
     * thread sees its own stack.
     */
    private static final ThreadLocal<Deque<DamageTraceBuilder>> ACTIVE =
        ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * One entry per open damage pipeline, holding the builder it owns or joined, or null. Entries
     * are pushed even when nothing is traced, so finishDamagePipeline always pops its own.
     */
    private static final ThreadLocal<Deque<DamageScope>> DAMAGE_SCOPES =
        ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Remembers the attacker/target pair of each begin, so finish closes only the matching
     * builder.
     */
    private static final ThreadLocal<Deque<AttackScope>> ATTACK_SCOPES =
        ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Event amount and cancel state captured before each listener runs, popped when it finishes.
     */
    private static final ThreadLocal<Deque<EventListenerScope>> EVENT_LISTENER_SCOPES =
        ThreadLocal.withInitial(ArrayDeque::new);

    private AttackTraceManager() {}

    /**
     * Opens a new trace for a server-side player attack on a living target. Every call pushes its own
     * trace, so nested attacks are traced separately.
     */
    public static void begin(Player attacker, Entity target) {
        // Nothing is traced when m_9236_().f_46443_ is set, when the target is not a LivingEntity,
        // or when TraceRepository has tracing disabled for the attacker.
        if (attacker.m_9236_().f_46443_
            || !(target instanceof LivingEntity)
            || !TraceRepository.INSTANCE.isEnabled(attacker.m_20148_())) {
            return;
        }

        // Drops scopes whose builders were already finished through a damage pipeline, keeping the
        // top scope aligned with ACTIVE.
        pruneCompletedAttackScopes();
        DamageTraceBuilder builder = new DamageTraceBuilder(attacker, target);
        ACTIVE.get().push(builder);
        // The same builder goes on both stacks; finish pops the scope and then hands the builder
        // to finishBuilder.
        ATTACK_SCOPES.get().push(new AttackScope(attacker, target, builder));
        LOGGER.info(
            "[DamageStats/Audit] player_attack_begin attacker={}({}) target={}({}) depth={}",
            attacker.m_36316_().getName(),
            attacker.m_20148_(),
            target.m_5446_().getString(),
            target.m_19879_(),
            ACTIVE.get().size()
        );
    }

    public static void finish(Player attacker, Entity target) {
        // Same gate as begin except for the target check; a target that was never traced fails the
        // identity comparison below instead.
        if (attacker.m_9236_().f_46443_
            || !TraceRepository.INSTANCE.isEnabled(attacker.m_20148_())) {
            return;
        }

        Deque<AttackScope> stack = ATTACK_SCOPES.get();
        if (stack.isEmpty()) {
            return;
        }
        AttackScope scope = stack.peek();
        // Only the top scope is closed, and only for the same attacker and target objects by
        // identity; a mismatched finish leaves every stack untouched.
        if (scope.attacker() != attacker || scope.target() != target) {
            return;
        }

        stack.pop();
        if (stack.isEmpty()) {
            // Removing the empty deque clears the thread-local; the next get() supplies a fresh
            // ArrayDeque.
            ATTACK_SCOPES.remove();
        }
        finishBuilder(scope.builder());
    }

    /**
     * Opens a damage pipeline scope. Damage from a server player joins the current attack trace when it
     * belongs to it; otherwise a new trace is started and owned by this scope.
     */
    public static void beginDamagePipeline(LivingEntity target, DamageSource source, float amount) {
        DamageTraceBuilder owned = null;
        // Only sources whose m_7639_() is a Player are considered; any other source gets a scope
        // with a null builder.
        Player attacker = source.m_7639_() instanceof Player player ? player : null;
        if (!target.m_9236_().f_46443_
            && attacker instanceof ServerPlayer
            && TraceRepository.INSTANCE.isEnabled(attacker.m_20148_())) {
            DamageTraceBuilder current = current();
            // Joining needs a current trace for the same attacker and target that no enclosing
            // damage pipeline already owns, and that is either still empty or matches this source.
            // Otherwise this damage gets its own fallback trace.
            boolean canJoinAttack = current != null
                && current.attacker() == attacker
                && current.target() == target
                && !isInDamagePipeline(current)
                && (!current.hasDamageEntry() || current.matches(target, source));
            if (canJoinAttack) {
                // A joined trace is completed when this pipeline finishes, not at the attack's
                // finish, which later finds the builder gone from ACTIVE and does nothing.
                owned = current;
                LOGGER.info(
                    "[DamageStats/Audit] hurt_join_existing attacker={} target={} source={} amount={}",
                    attacker.m_20148_(),
                    target.m_19879_(),
                    damageType(source),
                    amount
                );
            } else {
                // Fallback trace for damage outside a matching attack. It is bound to this source
                // at once, so the later hooks' matches checks succeed for it.
                DamageTraceBuilder builder = new DamageTraceBuilder(attacker, target);
                builder.bindPrimary(target, source, amount);
                ACTIVE.get().push(builder);
                owned = builder;
                LOGGER.info(
                    "[DamageStats/Audit] hurt_fallback_begin attacker={} target={} source={} amount={} depth={}",
                    attacker.m_20148_(),
                    target.m_19879_(),
                    damageType(source),
                    amount,
                    ACTIVE.get().size()
                );
            }
        }
        // Pushed in every case so pushes and pops stay paired with finishDamagePipeline.
        DAMAGE_SCOPES.get().push(new DamageScope(owned));
    }

    public static void finishDamagePipeline() {
        Deque<DamageScope> stack = DAMAGE_SCOPES.get();
        // A finish without a matching begin is ignored.
        if (stack.isEmpty()) {
            return;
        }
        DamageScope scope = stack.pop();
        if (stack.isEmpty()) {
            DAMAGE_SCOPES.remove();
        }
        // A null builder means this pipeline traced nothing, so there is nothing to complete.
        if (scope.builder() != null) {
            finishBuilder(scope.builder());
        }
    }

    /**
     * Begins a Forge event-listener span, capturing the event's amount and cancel state before the
     * listener runs.
     */
    public static void beginEventListener(Event event, IEventListener listener) {
        DamageTraceBuilder builder = current();
        // Captured against whatever trace is current; capture nulls the builder when the event
        // does not belong to it.
        EventListenerScope scope = EventListenerScope.capture(builder, event, listener);
        EVENT_LISTENER_SCOPES.get().push(scope);
    }

    public static void invokeEventListener(IEventListener listener, Event event) {
        beginEventListener(event, listener);
        // finally pops the scope even if the listener throws, keeping EVENT_LISTENER_SCOPES
        // balanced.
        try {
            listener.invoke(event);
        } finally {
            finishEventListener(event, listener);
        }
    }

    public static void finishEventListener(Event event, IEventListener listener) {
        Deque<EventListenerScope> stack = EVENT_LISTENER_SCOPES.get();
        if (stack.isEmpty()) {
            return;
        }
        EventListenerScope scope = stack.pop();
        if (stack.isEmpty()) {
            EVENT_LISTENER_SCOPES.remove();
        }
        // The scope was popped anyway, so the stack stays in step. Nothing is recorded for events
        // outside the trace, or if the event or listener differ from this call.
        if (scope.builder() == null || scope.event() != event || scope.listener() != listener) {
            return;
        }
        DamageTraceBuilder builder = scope.builder();
        // The builder may have been finished while the listener ran, so recording into a completed
        // trace is skipped.
        if (!ACTIVE.get().contains(builder)) {
            return;
        }

        // Attribution errors, including LinkageError, are logged and swallowed so they do not
        // propagate into Forge's event dispatch.
        try {
            // Amount after the listener, read the same way capture read the amount before it.
            float after = event instanceof LivingHurtEvent hurt
                ? hurt.getAmount()
                : event instanceof LivingDamageEvent damage ? damage.getAmount() : Float.NaN;
            boolean canceledAfter = event.isCancelable() && event.isCanceled();
            EventListenerAttribution.Resolution resolution =
                EventListenerAttribution.resolve(listener, event);
            ContributionSource source = resolution.source();
            String description = resolution.description();
            builder.recordEventListener(
                event,
                scope.before(),
                scope.canceledBefore(),
                source,
                resolution.confidence(),
                description,
                resolution.note()
            );
            // Logged only when the amount moved by more than 1.0E-4 or the cancel flag flipped;
            // the step is recorded either way. && binds tighter than || here.
            if (!Float.isNaN(after) && Math.abs(after - scope.before()) > 1.0E-4F
                || canceledAfter != scope.canceledBefore()) {
                LOGGER.info(
                    "[DamageStats/Audit] event_listener_changed event={} listener={} before={} after={} canceled={} mod={} confidence={}",
                    event.getClass().getSimpleName(),
                    description,
                    scope.before(),
                    after,
                    canceledAfter,
                    source.modId(),
                    resolution.confidence()
                );
            }
        } catch (RuntimeException | LinkageError error) {
            LOGGER.warn(
                "[DamageStats/Audit] event_listener_attribution_failed event={} listener={}",
                event.getClass().getName(),
                listener.getClass().getName(),
                error
            );
        }
    }

    public static void recordCritical(CriticalHitEvent event) {
        DamageTraceBuilder builder = current();
        // Only a critical event for the current trace's exact attacker and target objects is
        // recorded.
        if (builder == null
            || builder.attacker() != event.getEntity()
            || builder.target() != event.getTarget()) {
            return;
        }
        // Counted as active when a listener forced ALLOW, or when vanilla judged it critical and
        // the result stayed DEFAULT. DENY makes it inactive in every case.
        boolean active = event.getResult() == Event.Result.ALLOW
            || event.isVanillaCritical() && event.getResult() == Event.Result.DEFAULT;
        builder.recordCritical(
            event.getDamageModifier(),
            active,
            ApothicAttribution.criticalEvent(event)
        );
    }

    public static void livingAttack(LivingEntity target, DamageSource source, float amount) {
        DamageTraceBuilder builder = current();
        if (builder != null) {
            // Passed to the current trace with no match check, unlike the stage hooks below.
            builder.bindPrimary(target, source, amount);
        }
    }

    public static void livingHurt(
        LivingEntity target,
        DamageSource source,
        float before,
        float after
    ) {
        DamageTraceBuilder builder = current();
        // Like every stage hook below, records only when the current trace's matches(target,
        // source) holds, so unrelated damage on this thread is ignored.
        if (builder != null && builder.matches(target, source)) {
            builder.recordHurt(before, after);
        }
    }

    public static void livingHurtBegin(
        LivingEntity target,
        DamageSource source,
        float amount
    ) {
        DamageTraceBuilder builder = current();
        if (builder != null && builder.matches(target, source)) {
            // Opens the checkpoint sequence that livingHurtCheckpoint appends to.
            builder.beginHurtCheckpoints(amount);
        }
    }

    public static void livingHurtCheckpoint(
        LivingHurtEvent event,
        String interval,
        EventPriority... candidatePriorities
    ) {
        DamageTraceBuilder builder = current();
        if (builder == null
            || !builder.matches(event.getEntity(), event.getSource())) {
            return;
        }
        // Records the amount at this point under the caller's interval label, plus a description
        // built from the listed priorities.
        builder.recordHurtCheckpoint(
            event.getAmount(),
            interval,
            ForgeEventCandidates.describe(event, candidatePriorities)
        );
    }

    public static void armor(
        LivingEntity target,
        DamageSource source,
        float before,
        float after
    ) {
        DamageTraceBuilder builder = current();
        if (builder != null && builder.matches(target, source)) {
            builder.recordArmor(before, after);
            // Only an actual change is logged; recordArmor runs even when the value is unchanged.
            if (Math.abs(before - after) > 1.0E-4F) {
                LOGGER.info(
                    "[DamageStats/Audit] mitigation_stage stage=armor target={} before={} after={}",
                    target.m_19879_(),
                    before,
                    after
                );
            }
        }
    }

    public static void magic(
        LivingEntity target,
        DamageSource source,
        float before,
        float after
    ) {
        DamageTraceBuilder builder = current();
        if (builder != null && builder.matches(target, source)) {
            builder.recordMagic(before, after);
            // Same rule as armor: recorded always, logged only on a change above 1.0E-4.
            if (Math.abs(before - after) > 1.0E-4F) {
                LOGGER.info(
                    "[DamageStats/Audit] mitigation_stage stage=magic_protection target={} before={} after={}",
                    target.m_19879_(),
                    before,
                    after
                );
            }
        }
    }

    public static void livingDamage(
        LivingEntity target,
        DamageSource source,
        float before,
        float after
    ) {
        DamageTraceBuilder builder = current();
        if (builder != null && builder.matches(target, source)) {
            builder.recordDamageEvent(before, after);
        }
    }

    public static void livingDamageBegin(
        LivingEntity target,
        DamageSource source,
        float amount
    ) {
        DamageTraceBuilder builder = current();
        if (builder != null && builder.matches(target, source)) {
            // Damage-stage counterpart of livingHurtBegin, feeding livingDamageCheckpoint.
            builder.beginDamageCheckpoints(amount);
        }
    }

    public static void livingDamageCheckpoint(
        LivingDamageEvent event,
        String interval,
        EventPriority... candidatePriorities
    ) {
        DamageTraceBuilder builder = current();
        if (builder == null
            || !builder.matches(event.getEntity(), event.getSource())) {
            return;
        }
        builder.recordDamageCheckpoint(
            event.getAmount(),
            interval,
            ForgeEventCandidates.describe(event, candidatePriorities)
        );
    }

    private static DamageTraceBuilder current() {
        Deque<DamageTraceBuilder> stack = ACTIVE.get();
        // Null when no trace is open on this thread, which each hook treats as nothing to record.
        return stack.isEmpty() ? null : stack.peek();
    }

    private static void finishBuilder(DamageTraceBuilder builder) {
        Deque<DamageTraceBuilder> stack = ACTIVE.get();
        // A builder no longer on the stack was already finished, so repeated finishes are
        // harmless.
        if (stack.isEmpty() || !stack.contains(builder)) {
            return;
        }
        // A builder buried under another open trace stays on ACTIVE, because popping it would
        // break the nesting of the inner trace.
        if (stack.peek() != builder) {
            LOGGER.warn(
                "[DamageStats/Audit] trace_finish_not_top attacker={} target={} depth={}",
                builder.attacker().m_20148_(),
                builder.target().m_19879_(),
                stack.size()
            );
            return;
        }
        stack.pop();
        if (stack.isEmpty()) {
            ACTIVE.remove();
        }
        // Traces that never recorded a damage entry are dropped without being stored.
        if (!builder.hasDamageEntry()) {
            LOGGER.info(
                "[DamageStats/Audit] trace_discard_no_damage_entry attacker={} target={}",
                builder.attacker().m_20148_(),
                builder.target().m_19879_()
            );
            return;
        }
        // Only ServerPlayer attackers get a stored trace; other Player instances are popped
        // without storing.
        if (builder.attacker() instanceof ServerPlayer player) {
            DamageTrace trace = builder.finish();
            LOGGER.info(
                "[DamageStats/Audit] trace_complete attacker={} target={} calculated={} actual={} canceled={} steps={}",
                player.m_20148_(),
                builder.target().m_19879_(),
                trace.calculatedDamage(),
                trace.actualHealthLoss(),
                trace.canceledOrBlocked(),
                trace.steps().size()
            );
            TraceRepository.INSTANCE.add(player, trace);
        }
    }

    private static String damageType(DamageSource source) {
        // Falls back to "unknown" when the lookup yields no key.
        return source.m_269150_()
            .m_203543_()
            .map(key -> key.m_135782_().toString())
            .orElse("unknown");
    }

    private static boolean isInDamagePipeline(DamageTraceBuilder builder) {
        // Identity scan over open damage scopes, so a builder already owned by an outer pipeline
        // is not joined again.
        for (DamageScope scope : DAMAGE_SCOPES.get()) {
            if (scope.builder() == builder) {
                return true;
            }
        }
        return false;
    }

    private static void pruneCompletedAttackScopes() {
        Deque<AttackScope> scopes = ATTACK_SCOPES.get();
        Deque<DamageTraceBuilder> active = ACTIVE.get();
        // Pops only from the top and stops at the first scope whose builder is still live, so
        // stale scopes below a live one remain.
        while (!scopes.isEmpty() && !active.contains(scopes.peek().builder())) {
            scopes.pop();
        }
        if (scopes.isEmpty()) {
            ATTACK_SCOPES.remove();
        }
    }

    private record DamageScope(DamageTraceBuilder builder) {}

    private record AttackScope(
        Player attacker,
        Entity target,
        DamageTraceBuilder builder
    ) {}

    /**
     * before is NaN and builder is null for events that carry no amount.
     */
    private record EventListenerScope(
        DamageTraceBuilder builder,
        Event event,
        IEventListener listener,
        float before,
        boolean canceledBefore
    ) {
        private static EventListenerScope capture(
            DamageTraceBuilder builder,
            Event event,
            IEventListener listener
        ) {
            float amount = event instanceof LivingHurtEvent hurt
                ? hurt.getAmount()
                : event instanceof LivingDamageEvent damage ? damage.getAmount() : Float.NaN;
            boolean canceled = event.isCancelable() && event.isCanceled();
            // The builder is kept only for hurt or damage events whose entity and source match it.
            boolean matches = builder != null
                && (event instanceof LivingHurtEvent capturedHurt
                    && builder.matches(
                        capturedHurt.getEntity(),
                        capturedHurt.getSource()
                    )
                    || event instanceof LivingDamageEvent capturedDamage
                        && builder.matches(
                            capturedDamage.getEntity(),
                            capturedDamage.getSource()
                        ));
            // A null builder tells finishEventListener to record nothing for this listener.
            if (!matches || Float.isNaN(amount)) {
                builder = null;
            }
            return new EventListenerScope(
                builder,
                event,
                listener,
                amount,
                canceled
            );
        }
    }
}
