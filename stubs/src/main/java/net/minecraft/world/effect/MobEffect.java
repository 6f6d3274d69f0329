// Stand-in for Minecraft 1.20.1's MobEffect: an effect's name, whether it helps, and the attribute
// modifier it applies per level.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final boolean beneficial;
    private Attribute attribute;
    private AttributeModifier modifierPerLevel;

    public MobEffect(boolean beneficial) {
        this.beneficial = beneficial;
    }

    public MobEffect addAttributeModifier(Attribute attribute, UUID id, double amount, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.modifierPerLevel = new AttributeModifier(id, "effect", amount, operation);
        return this;
    }

    public boolean isBeneficial() {
        return beneficial;
    }

    public Attribute attribute() {
        return attribute;
    }

    /** The modifier at an amplifier (level amplifier + 1), or null when the effect changes no attribute. */
    public AttributeModifier modifier(int amplifier) {
        if (modifierPerLevel == null) return null;
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
        return new AttributeModifier(modifierPerLevel.m_22209_(), id + " " + amplifier,
                modifierPerLevel.m_22218_() * (amplifier + 1), modifierPerLevel.m_22217_());
    }

    /** getDisplayName */
    public Component m_19482_() {
        ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(this);
        return Component.m_237110_("effect." + id.m_135827_() + "." + id.m_135815_());
    }
}
