/*
 * Feeds AttackTraceManager with checkpoints on the Forge event bus as each damage event moves
 * through the listener priorities. For both LivingHurtEvent and LivingDamageEvent, there is one
 * handler at each priority from HIGHEST to LOWEST. The bus runs higher priorities first, so each
 * checkpoint sees the event as the listeners in the span named by its label have left it. Critical
 * hits are recorded separately. The class also registers the mod's commands and drops a player's
 * stored traces from TraceRepository when that player logs out.
 */
package com.u1x.damagestats;

import com.u1x.damagestats.command.DamageStatsCommands;
import com.u1x.damagestats.trace.AttackTraceManager;
import com.u1x.damagestats.trace.TraceRepository;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DamageStatsEvents
{
    /**
     * At LOWEST priority this runs after every higher-priority critical-hit listener, so the
     * recorded state includes their changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onCriticalHit(final CriticalHitEvent event)
    {
        AttackTraceManager.recordCritical(event);
    }

    /**
     * First hurt checkpoint: no earlier one exists, so its label starts at HEAD and it passes only
     * HIGHEST, unlike the later two-priority calls.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingHurtHighest(final LivingHurtEvent event)
    {
        AttackTraceManager.livingHurtCheckpoint(event, "HEAD→HIGHEST", EventPriority.HIGHEST);
    }

    /**
     * Each later checkpoint passes the priority of the previous checkpoint and its own, matching
     * the two ends of its label.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingHurtHigh(final LivingHurtEvent event)
    {
        AttackTraceManager.livingHurtCheckpoint(
            event,
            "HIGHEST→HIGH",
            EventPriority.HIGHEST,
            EventPriority.HIGH
        );
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingHurtNormal(final LivingHurtEvent event)
    {
        AttackTraceManager.livingHurtCheckpoint(
            event,
            "HIGH→NORMAL",
            EventPriority.HIGH,
            EventPriority.NORMAL
        );
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onLivingHurtLow(final LivingHurtEvent event)
    {
        AttackTraceManager.livingHurtCheckpoint(
            event,
            "NORMAL→LOW",
            EventPriority.NORMAL,
            EventPriority.LOW
        );
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurtLowest(final LivingHurtEvent event)
    {
        AttackTraceManager.livingHurtCheckpoint(
            event,
            "LOW→LOWEST",
            EventPriority.LOW,
            EventPriority.LOWEST
        );
    }

    /**
     * Same chain of five checkpoints as for LivingHurtEvent, applied to LivingDamageEvent with the
     * same labels.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDamageHighest(final LivingDamageEvent event)
    {
        AttackTraceManager.livingDamageCheckpoint(event, "HEAD→HIGHEST", EventPriority.HIGHEST);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingDamageHigh(final LivingDamageEvent event)
    {
        AttackTraceManager.livingDamageCheckpoint(
            event,
            "HIGHEST→HIGH",
            EventPriority.HIGHEST,
            EventPriority.HIGH
        );
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingDamageNormal(final LivingDamageEvent event)
    {
        AttackTraceManager.livingDamageCheckpoint(
            event,
            "HIGH→NORMAL",
            EventPriority.HIGH,
            EventPriority.NORMAL
        );
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onLivingDamageLow(final LivingDamageEvent event)
    {
        AttackTraceManager.livingDamageCheckpoint(
            event,
            "NORMAL→LOW",
            EventPriority.NORMAL,
            EventPriority.LOW
        );
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDamageLowest(final LivingDamageEvent event)
    {
        AttackTraceManager.livingDamageCheckpoint(
            event,
            "LOW→LOWEST",
            EventPriority.LOW,
            EventPriority.LOWEST
        );
    }

    /**
     * Hands Forge's command dispatcher to DamageStatsCommands so the mod's commands are added
     * whenever commands are registered.
     */
    @SubscribeEvent
    public void onRegisterCommands(final RegisterCommandsEvent event)
    {
        DamageStatsCommands.register(event.getDispatcher());
    }

    /**
     * Drops the stored traces of the player who logged out, keyed by what
     * event.getEntity().m_20148_() returns.
     */
    @SubscribeEvent
    public void onLogout(final PlayerEvent.PlayerLoggedOutEvent event)
    {
        TraceRepository.INSTANCE.removePlayer(event.getEntity().m_20148_());
    }
}
