/*
 * Snapshots a player's attack damage attribute, tagging each modifier with where it came from.
 * attackDamage reads the attribute's modifiers and looks up each modifier's UUID in a map built by
 * equipmentSources. That map is filled from the attack damage modifiers of every equipment slot,
 * then passed to CuriosAttribution. Modifiers with no entry fall back to an unknown source named
 * after the modifier. itemSource turns an item stack into a ContributionSource keyed by its
 * registry id.
 */
package com.u1x.damagestats.trace;

import com.google.common.collect.Multimap;
import com.u1x.damagestats.DamageStatsText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

record AttributeSnapshot(
    double baseValue,
    double totalValue,
    List<AttributeSnapshot.ModifierSnapshot> modifiers
) {
    static AttributeSnapshot attackDamage(Player player) {
        AttributeInstance instance = player.m_21051_(Attributes.f_22281_);
        // A missing attribute gives an all-zero snapshot rather than null.
        if (instance == null) {
            return new AttributeSnapshot(0.0, 0.0, List.of());
        }
        Map<UUID, ContributionSource> equipmentSources = equipmentSources(player);
        List<ModifierSnapshot> modifiers = new ArrayList<>();
        for (AttributeModifier modifier : instance.m_22122_()) {
            // Matched by UUID, so an attribute modifier is credited to an item only if the item
            // reports the same UUID for it.
            ContributionSource source = equipmentSources.getOrDefault(
                modifier.m_22209_(),
                ContributionSource.unknown(modifier.m_22214_())
            );
            modifiers.add(new ModifierSnapshot(
                modifier.m_22209_(),
                modifier.m_22214_(),
                modifier.m_22218_(),
                modifier.m_22217_(),
                source
            ));
        }
        // List.copyOf makes the stored modifier list unmodifiable.
        return new AttributeSnapshot(
            instance.m_22115_(),
            instance.m_22135_(),
            List.copyOf(modifiers)
        );
    }

    static ContributionSource itemSource(ItemStack stack, String kind) {
        // Empty stacks map to the vanilla empty-hand source instead of an item source.
        if (stack.m_41619_()) {
            return ContributionSource.vanilla("empty", DamageStatsText.encoded("source.empty_hand"));
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // The registry id's namespace becomes the mod id, and the full id the source id.
        return new ContributionSource(
            id.m_135827_(),
            kind,
            id.toString(),
            stack.m_41786_().getString(),
            stack
        );
    }

    private static Map<UUID, ContributionSource> equipmentSources(Player player) {
        Map<UUID, ContributionSource> result = new HashMap<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            ContributionSource source = itemSource(
                stack,
                "equipment:" + slot.m_20751_()
            );
            Multimap<Attribute, AttributeModifier> modifiers =
                stack.m_41638_(slot);
            for (AttributeModifier modifier :
                modifiers.get(Attributes.f_22281_)) {
                // If two slots report the same UUID, the later slot's source replaces the earlier
                // one.
                result.put(modifier.m_22209_(), source);
            }
        }
        // Runs after all equipment slots, on the same map.
        CuriosAttribution.collectAttackDamageSources(player, result);
        return result;
    }

    record ModifierSnapshot(
        UUID id,
        String name,
        double amount,
        AttributeModifier.Operation operation,
        ContributionSource source
    ) {}
}
