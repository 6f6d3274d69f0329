/*
 * Holds per-player trace state in one shared instance: which players have tracing enabled, a ring
 * buffer of each player's newest 100 traces, and a sequence counter. add numbers a trace, stores
 * it, then sends it. Lookups read back by recency or by sequence. The collections have no
 * synchronization. add does not consult enabledPlayers.
 */
package com.u1x.damagestats.trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class TraceRepository {
    public static final TraceRepository INSTANCE = new TraceRepository();
    public static final int MAX_HISTORY = 100;

    private final Set<UUID> enabledPlayers = new HashSet<>();
    private final Map<UUID, TraceRingBuffer<DamageTrace>> traces = new HashMap<>();
    /**
     * Holds the last sequence handed out, so a player's first trace gets 1.
     */
    private final Map<UUID, Long> nextSequences = new HashMap<>();

    private TraceRepository() {
    }

    public boolean isEnabled(UUID playerId) {
        return enabledPlayers.contains(playerId);
    }

    public void setEnabled(UUID playerId, boolean enabled) {
        if (enabled) {
            enabledPlayers.add(playerId);
        } else {
            enabledPlayers.remove(playerId);
        }
    }

    public void add(ServerPlayer player, DamageTrace trace) {
        TraceRingBuffer<DamageTrace> history =
                traces.computeIfAbsent(player.m_20148_(), ignored -> new TraceRingBuffer<>(MAX_HISTORY));
        // merge inserts 1 when the key is absent and otherwise adds 1. Numbering keeps rising past
        // the capacity, so storing trace 101 evicts trace 1.
        long sequence = nextSequences.merge(player.m_20148_(), 1L, Long::sum);
        DamageTrace numberedTrace = trace.withSequence(sequence);
        history.add(numberedTrace);
        // Storing before sending means the delivered trace can already be found by its sequence.
        TraceDelivery.sendSummary(player, numberedTrace);
    }

    public DamageTrace latest(UUID playerId) {
        TraceRingBuffer<DamageTrace> history = traces.get(playerId);
        return history == null ? null : history.latest();
    }

    public List<DamageTrace> history(UUID playerId, int count) {
        TraceRingBuffer<DamageTrace> history = traces.get(playerId);
        return history == null ? List.of() : history.newest(count);
    }

    public DamageTrace find(UUID playerId, long sequence) {
        // Scans the whole buffer newest-first. Sequences that were evicted or never issued return
        // null.
        return history(playerId, MAX_HISTORY).stream()
                .filter(trace -> trace.sequence() == sequence)
                .findFirst()
                .orElse(null);
    }

    /**
     * After removal, the next add restarts numbering at 1.
     */
    public void removePlayer(UUID playerId) {
        enabledPlayers.remove(playerId);
        traces.remove(playerId);
        nextSequences.remove(playerId);
    }
}
