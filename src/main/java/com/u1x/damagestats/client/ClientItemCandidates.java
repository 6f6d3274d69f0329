/*
 * Gathers item stacks from the local client player for use as candidates. It reads three of the
 * inventory's lists (f_35974_, f_35975_, f_35976_) and, only when the Curios mod is loaded, every
 * slot of every Curios handler. Stacks that the filter in add accepts go into a list that is then
 * returned unmodifiable.
 */
package com.u1x.damagestats.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class ClientItemCandidates
{
    private ClientItemCandidates()
    {
    }

    public static List<ItemStack> collect()
    {
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // There is no local player outside a world, so the result is an empty list rather than a
        // failure.
        if (player == null) return List.of();
        final List<ItemStack> result = new ArrayList<>();
        player.m_150109_().f_35974_.forEach(stack -> add(result, stack));
        player.m_150109_().f_35975_.forEach(stack -> add(result, stack));
        player.m_150109_().f_35976_.forEach(stack -> add(result, stack));
        // CuriosApi is only touched behind this check, so Curios classes are used only when the
        // Curios mod is present.
        if (ModList.get().isLoaded("curios"))
        {
            CuriosApi.getCuriosInventory(player).ifPresent(inventory ->
                inventory.getCurios().values().forEach(handler ->
                {
                    final IDynamicStackHandler stacks = handler.getStacks();
                    for (int slot = 0; slot < stacks.getSlots(); slot++)
                        add(result, stacks.getStackInSlot(slot));
                }));
        }
        return List.copyOf(result);
    }

    private static void add(final List<ItemStack> result, final ItemStack stack)
    {
        // Stacks for which m_41619_() is true are skipped; the others are stored as m_255036_(1)
        // results, not as the inventory's own stack objects.
        if (!stack.m_41619_()) result.add(stack.m_255036_(1));
    }
}
