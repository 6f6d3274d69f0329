/*
 * Attributes a change in critical-hit damage either to the attributeslib mod, when it is loaded,
 * or to the vanilla critical mechanic. criticalEvent labels a CriticalHitEvent by comparing its
 * current and original damage modifiers. hurtEvent takes how much a hurt amount grew and reads the
 * attacker's crit_chance and crit_damage values. matchingCriticalRolls then counts how many
 * stacked critical rolls explain that growth. Both return an Attribution record that pairs a
 * source, a confidence and a note.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

final class ApothicAttribution {
    /**
     * Tolerance for float comparisons: modifiers within 0.001 of each other count as unchanged,
     * and matchingCriticalRolls scales it by the actual multiplier when that is above 1.
     */
    private static final float EPSILON = 0.001F;

    private ApothicAttribution() {}

    static Attribution criticalEvent(CriticalHitEvent event) {
        // A modifier that listeners moved away from its original value is credited to
        // attributeslib crit damage, only as INFERRED. For example, old 1.5 and new 1.8 take this
        // branch.
        if (loaded() && !(Math.abs(event.getDamageModifier() - event.getOldDamageModifier()) <= EPSILON)) {
            return new Attribution(
                new ContributionSource(
                    "attributeslib",
                    "attribute",
                    "attributeslib:crit_damage",
                    DamageStatsText.encoded("source.apothic_crit_damage")
                ),
                AttributionConfidence.INFERRED,
                DamageStatsText.encoded(
                    "note.apothic_crit_damage",
                    DamageTraceFormatter.number(event.getDamageModifier())
                )
            );
        }
        // Either the modifier is unchanged or attributeslib is absent, so the vanilla critical is
        // reported as EXACT, with a literal note showing the multiplier instead of an encoded key.
        return new Attribution(
            ContributionSource.vanilla("critical_hit_event", DamageStatsText.encoded("source.critical")),
            AttributionConfidence.EXACT,
            "CriticalHitEvent ×" + DamageTraceFormatter.number(event.getDamageModifier())
        );
    }

    static Attribution hurtEvent(Player attacker, float before, float after) {
        // Null means no extra-crit attribution: the mod is absent, before is near zero (which also
        // guards the division below), or the amount did not grow by more than EPSILON.
        if (!loaded() || before <= EPSILON || after <= before + EPSILON) {
            return null;
        }
        Attribute critChance = ForgeRegistries.ATTRIBUTES.getValue(
            ResourceLocation.fromNamespaceAndPath("attributeslib", "crit_chance")
        );
        Attribute critDamage = ForgeRegistries.ATTRIBUTES.getValue(
            ResourceLocation.fromNamespaceAndPath("attributeslib", "crit_damage")
        );
        // Both attributes must be registered and also present on the attacker before their values
        // are read.
        if (critChance == null || critDamage == null || attacker.m_21051_(critChance) == null
            || attacker.m_21051_(critDamage) == null) {
            return null;
        }

        double chance = attacker.m_21133_(critChance);
        float multiplier = (float) attacker.m_21133_(critDamage);
        // Observed growth factor, for example 10 to 15 gives 1.5, matched against the predicted
        // stacking.
        float actualMultiplier = after / before;
        int matchedRolls = matchingCriticalRolls(chance, multiplier, actualMultiplier);
        // No roll count reproduced the growth, so the increase stays unattributed.
        if (matchedRolls <= 0) {
            return null;
        }
        return new Attribution(
            new ContributionSource(
                "attributeslib",
                "attribute",
                "attributeslib:crit_chance",
                DamageStatsText.encoded("source.apothic_extra_crit")
            ),
            AttributionConfidence.INFERRED,
            DamageStatsText.encoded("note.apothic_extra_crit", matchedRolls)
        );
    }

    // Each further critical roll multiplies by the crit damage, reduced by 15% per roll.
    static int matchingCriticalRolls(double chance, float multiplier, float actualMultiplier) {
        float expected = 1F;
        // Roll cap is ceil(chance)+1 and at least 1: chance 1.3 allows up to 3 rolls, chance 0
        // allows 1.
        int maxRolls = Math.max(1, (int) Math.ceil(chance) + 1);
        float remainingMultiplier = multiplier;
        // Stops once the per-roll factor is no longer above 1. With multiplier 1.5, expected goes
        // 1.5, then 1.5×1.275=1.9125, then ×1.08375≈2.073.
        for (int rolls = 1; rolls <= maxRolls && remainingMultiplier > 1F; rolls++, remainingMultiplier *= 0.85F) {
            expected *= remainingMultiplier;
            // Relative tolerance: EPSILON times the actual multiplier when that exceeds 1, so
            // larger totals allow proportionally larger float error.
            if (Math.abs(expected - actualMultiplier) <= EPSILON * Math.max(1F, actualMultiplier)) {
                return rolls;
            }
        }
        return 0;
    }

    private static boolean loaded() {
        return ModList.get().isLoaded("attributeslib");
    }

    /**
     * note holds an encoded text key with arguments, or literal text in the vanilla critical case.
     */
    record Attribution(ContributionSource source, AttributionConfidence confidence, String note) {}
}
