/*
 * Turns a damage trace into chat text: a one-line summary, and a detail list that starts with that
 * summary and adds one line per recorded step. Each step line shows a 1-based index, the stage,
 * before and after values joined by an operation label, and the source and confidence, in yellow
 * when confidence is UNKNOWN. number and operation keep the float values short and readable.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class DamageTraceFormatter {
    private DamageTraceFormatter() {
    }

    public static Component summary(DamageTrace trace) {
        MutableComponent result = DamageStatsText.text(
                "message.summary.prefix", trace.sequence()).m_6881_()
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(DamageStatsText.component(trace.weapon().displayName())
                        .m_130940_(ChatFormatting.AQUA))
                .m_7220_(DamageStatsText.text("message.summary.target", trace.targetName()))
                .m_7220_(Component.m_237113_(number(trace.calculatedDamage()))
                        .m_130940_(ChatFormatting.RED));
        // A 0.0001 tolerance is used instead of equality, so float rounding noise does not add an
        // actual-loss part that would print the same number.
        if (Math.abs(trace.calculatedDamage() - trace.actualHealthLoss()) > 0.0001f) {
            result.m_7220_(DamageStatsText.text("message.summary.actual",
                            number(trace.actualHealthLoss()))
                    .m_130940_(ChatFormatting.YELLOW));
        }
        if (trace.canceledOrBlocked()) {
            result.m_7220_(DamageStatsText.text("message.summary.blocked")
                    .m_130940_(ChatFormatting.GRAY));
        }
        return result;
    }

    public static List<Component> details(DamageTrace trace) {
        List<Component> lines = new ArrayList<>();
        lines.add(summary(trace));
        int index = 1;
        for (DamageStep step : trace.steps()) {
            ChatFormatting color = step.confidence() == AttributionConfidence.UNKNOWN
                    ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            String operation = operation(step.before(), step.after());
            Component source = DamageStatsText.component(step.source().displayName());
            String confidence = DamageStatsText.confidence(step.confidence()).getString();
            MutableComponent line = DamageStatsText.text("message.detail.prefix",
                                    index++, DamageStatsText.stage(step.stage()))
                    .m_6881_()
                    .m_7220_(Component.m_237113_(number(step.before()) + " " + operation
                            + " → " + number(step.after())))
                    .m_7220_(DamageStatsText.text("message.detail.source",
                            source, confidence).m_130940_(color));
            // A note is appended only when it holds visible text.
            if (step.note() != null && !step.note().isBlank()) {
                line.m_7220_(Component.m_237113_("  ")
                        .m_7220_(DamageStatsText.component(step.note()))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Rounds half-up to at most four decimal places and drops trailing zeros. The float is widened
     * to double first, so 0.1f becomes 0.10000000149011612, rounds to 0.1000 and prints as 0.1.
     * NaN and infinities go to Float.toString because BigDecimal cannot represent them.
     */
    static String number(float value) {
        if (!Float.isFinite(value)) {
            return Float.toString(value);
        }
        return BigDecimal.valueOf(value)
                .setScale(4, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Uses a multiplier when before is not near zero and the ratio is not 1, so 4 to 6 gives ×1.5.
     * Otherwise it falls back to a signed difference: 0 to 3 gives +3, and 5 to 5 gives +0.
     */
    static String operation(float before, float after) {
        if (Math.abs(before) > 0.0001f) {
            float ratio = after / before;
            if (Float.isFinite(ratio) && Math.abs(ratio - 1.0f) > 0.0001f) {
                return "×" + number(ratio);
            }
        }
        float delta = after - before;
        return (delta >= 0.0f ? "+" : "") + number(delta);
    }
}
