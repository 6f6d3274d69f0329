/*
 * Estimates how much each recorded step in a damage trace contributed to the final value. It sorts
 * every step into one of four kinds by its stage, note and before/after values, then replays the
 * steps from zero. Removing a step means replaying without it and subtracting the result from the
 * full replay.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DamageContributionCalculator {
    /**
     * Tolerance for treating a float as zero or as unchanged in both classification and replay.
     */
    private static final float EPSILON = 0.0001F;

    private DamageContributionCalculator() {
    }

    public static float instantMagnitude(DamageStep step) {
        return Math.abs(step.after() - step.before());
    }

    public static float removalLoss(DamageTrace trace, int removedIndex) {
        return removalLoss(trace, List.of(removedIndex));
    }

    /**
     * Example: steps 0→5 (SET), ENCHANTMENT_BONUS 5→7 (ADD +2) and 7→14 (MULTIPLY x2) replay to
     * 14; without index 1 they replay to 5×2=10, so the loss is 4.
     */
    public static float removalLoss(DamageTrace trace, List<Integer> removedIndices) {
        float baseline = replay(trace.steps(), Set.of());
        float without = replay(trace.steps(), new HashSet<>(removedIndices));
        return baseline - without;
    }

    /**
     * Values are rounded to four decimals, so steps that differ only in float noise share a
     * signature.
     */
    public static String operationSignature(DamageStep step) {
        return switch (operation(step)) {
            case SET -> "set:" + rounded(step.after());
            case ADD -> "add:" + rounded(step.after() - step.before());
            case MULTIPLY -> "multiply:" + rounded(step.before() == 0.0F ? 1.0F : step.after() / step.before());
            case OBSERVE -> "observe";
        };
    }

    // Re-applies each step's effect from zero, skipping observed steps and the removed indices.
    private static float replay(List<DamageStep> steps, Set<Integer> removedIndices) {
        float value = 0.0F;
        for (int i = 0; i < steps.size(); i++) {
            DamageStep step = steps.get(i);
            Operation operation = operation(step);
            // Observed steps never change the value, so removing one gives zero loss.
            if (operation == Operation.OBSERVE || removedIndices.contains(i)) {
                continue;
            }
            value = switch (operation) {
                case SET -> step.after();
                case ADD -> value + (step.after() - step.before());
                // A multiply step keeps its ratio, so it scales whatever value precedes it in this
                // replay, not its recorded before.
                case MULTIPLY -> Math.abs(step.before()) <= EPSILON ? value : value * (step.after() / step.before());
                case OBSERVE -> value;
            };
        }
        return value;
    }

    // Classifies a step as setting, adding to or scaling the running damage, or as not changing it.
    private static Operation operation(DamageStep step) {
        // These stages, and any step whose value moves by no more than EPSILON, only record the
        // value.
        if (step.stage() == DamageStage.LIVING_ATTACK
                || step.stage() == DamageStage.ACTUAL_HEALTH_LOSS
                || step.stage() == DamageStage.PIPELINE_TERMINATED
                || step.stage() == DamageStage.CANCELED_OR_BLOCKED
                || Math.abs(step.after() - step.before()) <= EPSILON) {
            return Operation.OBSERVE;
        }
        // A step starting from about zero cannot be a ratio, so it is treated as setting the value
        // outright.
        if (Math.abs(step.before()) <= EPSILON) {
            return Operation.SET;
        }
        String note = step.note() == null ? "" : step.note();
        // Enchantment bonuses and attack attribute steps tagged "add" or whose note has one of the
        // two prefixes are additive; every other change is a ratio.
        if (step.stage() == DamageStage.ENCHANTMENT_BONUS
                || (step.stage() == DamageStage.ATTACK_ATTRIBUTE && ("add".equals(DamageStatsText.operationTag(note)) || note.startsWith("加法 ") || note.startsWith("基础乘算 "))) ) {
            return Operation.ADD;
        }
        return Operation.MULTIPLY;
    }

    private static float rounded(float value) {
        // For example, 1.23456 becomes 1.2346.
        return Math.round(value * 10_000.0F) / 10_000.0F;
    }

    private enum Operation {
        SET,
        ADD,
        MULTIPLY,
        OBSERVE
    }
}
