/*
 * One damage event as a whole: attacker, target, weapon, totals and its ordered list of steps.
 */
package com.u1x.damagestats.trace;

import java.util.List;
import java.util.UUID;

public record DamageTrace(
        UUID traceId,
        long sequence,
        UUID attackerId,
        String attackerName,
        int targetEntityId,
        String targetName,
        ContributionSource weapon,
        long gameTime,
        float calculatedDamage,
        float actualHealthLoss,
        boolean canceledOrBlocked,
        List<DamageStep> steps
) {
    public DamageTrace {
        // The step list is copied into an unmodifiable list, so later changes to the caller's list
        // do not reach the trace.
        steps = List.copyOf(steps);
    }

    /**
     * Returns a new trace that differs only in its sequence number.
     */
    public DamageTrace withSequence(long newSequence) {
        return new DamageTrace(traceId, newSequence, attackerId, attackerName, targetEntityId, targetName, weapon, gameTime,
                calculatedDamage, actualHealthLoss, canceledOrBlocked, steps);
    }
}
