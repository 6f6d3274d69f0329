// Stand-in for Minecraft 1.20.1's PotionUtils: the tooltip lines of a list of effects.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;

public final class PotionUtils {
    private PotionUtils() {
    }

    /** addPotionTooltip: "Name [level] (m:ss)" per effect, blue when it helps, red when it harms. */
    public static void m_257410_(List<MobEffectInstance> effects, List<Component> lines, float durationFactor) {
        for (MobEffectInstance effect : effects) {
            MutableComponent line = effect.m_19544_().m_19482_().m_6881_();
            if (effect.m_19564_() > 0) {
                line = Component.m_237110_("potion.withAmplifier", line, Component.m_237110_("potion.potency." + effect.m_19564_()));
            }
            int seconds = (int) (effect.m_19557_() * durationFactor) / 20;
            line = Component.m_237110_("potion.withDuration", line, String.format("%d:%02d", seconds / 60, seconds % 60));
            lines.add(line.m_130940_(effect.m_19544_().isBeneficial() ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
    }
}
