/*
 * Gathers item data from an entity's Curios inventory, walking every slot group and every slot
 * index in it. One path collects attribute modifiers under Attributes.f_22281_ for each occupied
 * slot and files each one in the caller's map as a ContributionSource keyed by the modifier's
 * UUID. The other path appends distinct stacks to the caller's list. Both paths do nothing when
 * CuriosApi finds no inventory for the entity.
 */
package com.u1x.damagestats.trace;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

final class CuriosBridge {
    private CuriosBridge() {
    }

    static void collectAttackDamageSources(Player player, Map<UUID, ContributionSource> result) {
        CuriosApi.getCuriosInventory(player).ifPresent(handler -> handler.getCurios().forEach((identifier, slotHandler) -> {
            IDynamicStackHandler stacks = slotHandler.getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                ItemStack stack = stacks.getStackInSlot(index);
                // Stacks for which m_41619_ is true are skipped, so they add no modifiers.
                if (stack.m_41619_()) {
                    continue;
                }
                // The context carries the slot group, index and visibility, so the modifier lookup
                // below sees the same slot that Curios uses.
                SlotContext slotContext = new SlotContext(identifier, player, index, false, slotHandler.isVisible());
                UUID slotUuid = CuriosApi.getSlotUuid(slotContext);
                Multimap<Attribute, AttributeModifier> modifiers = CuriosApi.getAttributeModifiers(slotContext, slotUuid, stack);
                // Each modifier is keyed by its m_22209_ UUID, so a later modifier with the same
                // UUID replaces an earlier entry in the map.
                for (AttributeModifier modifier : modifiers.get(Attributes.f_22281_)) {
                    // The label encodes group and index, so a stack in group "ring" at index 1 is
                    // recorded as "curios:ring[1]".
                    result.put(modifier.m_22209_(), new ContributionSource(
                            AttributeSnapshot.itemSource(stack, "curios").modId(),
                            "curios:" + identifier + "[" + index + "]",
                            AttributeSnapshot.itemSource(stack, "curios").id(),
                            stack.m_41786_().getString(),
                            stack
                    ));
                }
            }
        }));
    }

    static void collectItems(LivingEntity entity, List<ItemStack> result) {
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().values().forEach(slotHandler -> {
            IDynamicStackHandler stacks = slotHandler.getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                ItemStack stack = stacks.getStackInSlot(index);
                // The linear search compares each stack against everything already collected,
                // including entries the caller passed in, so a matching stack is added only once.
                if (!stack.m_41619_() && result.stream().noneMatch(existing -> ItemStack.m_150942_(existing, stack))) {
                    result.add(stack.m_41777_());
                }
            }
        }));
    }
}
