// Stand-in for Minecraft 1.20.1's AttributeInstance: a base value and modifiers, combined as vanilla does
// (base plus additions, plus that times each multiply-base, times one plus each multiply-total).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    /** Adds a modifier, replacing one with the same id. */
    public void addTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.m_22209_(), modifier);
    }

    public void removeModifier(UUID id) {
        modifiers.remove(id);
    }

    /** getModifiers */
    public Set<AttributeModifier> m_22122_() {
        return new LinkedHashSet<>(modifiers.values());
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    /** getValue */
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) base += modifier.m_22218_();
        }
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * modifier.m_22218_();
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + modifier.m_22218_();
        }
        return value;
    }
}
